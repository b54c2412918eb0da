/*
 * Shows a single notice's date, title and content. onViewCreated decodes the notice from the
 * "notice" argument written by NoticeDetailFactory, looks up the three text views and fills them.
 */
package com.callenia.pointcu.ui.info

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.callenia.pointcu.R
import com.callenia.pointcu.data.model.notice.NoticeInfo
import com.callenia.pointcu.ui.base.CalleNiaBaseFragment
import com.callenia.pointcu.util.AdLog
import com.google.gson.Gson

class NoticeDetailFragment : CalleNiaBaseFragment(R.layout.callenia_fragment_info_detail) {
    companion object {
        var sequence = 0
    }

    var notice: NoticeInfo? = null
    var dateView: AppCompatTextView? = null
    var titleView: AppCompatTextView? = null
    var contentView: AppCompatTextView? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        arguments?.let {
            it.getString("notice")?.let { json ->
                val gson = Gson()

                // The notice is rebuilt from the fragment's arguments each time the view is
                // created, so the fragment needs no other saved state for it.
                notice = gson.fromJson(json, NoticeInfo::class.java)
            }

            AdLog.logDebug(logTag, "onViewCreated()  notice : $notice")
        }

        dateView = rootView?.findViewById(R.id.callenia_tv_date)
        titleView = rootView?.findViewById(R.id.callenia_tv_title)
        contentView = rootView?.findViewById(R.id.callenia_tv_content)

        // A missing argument, or a null field, shows as an empty string.
        dateView?.text = notice?.date ?: ""
        titleView?.text = notice?.title ?: ""
        contentView?.text = notice?.content ?: ""
    }
}
