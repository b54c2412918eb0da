/*
 * Shows one notice's date, title and body, decoded with Gson from the JSON string under the
 * "notice" argument key, the key NoticeFragmentFactory writes.
 */
package com.callenia.pointcu.ui.notice

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.callenia.pointcu.R
import com.callenia.pointcu.data.model.notice.NoticeInfo
import com.callenia.pointcu.ui.base.CalleNiaBaseFragment
import com.callenia.pointcu.util.AdLog
import com.google.gson.Gson

class NoticeDetailFragment : CalleNiaBaseFragment(R.layout.callenia_fragment_notice_detail) {

    private var notice: NoticeInfo? = null

    private var dateView: AppCompatTextView? = null
    private var titleView: AppCompatTextView? = null
    private var contentView: AppCompatTextView? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bundle = arguments
        if (bundle != null) {
            // This key must match the factory's; if it or the arguments are missing, notice stays
            // null.
            val noticeJson = bundle.getString("notice")
            if (noticeJson != null) {
                notice = Gson().fromJson(noticeJson, NoticeInfo::class.java)
            }
            AdLog.logDebug(logTag, "onViewCreated()  notice : $notice")
        }

        // If rootView or an id is missing, the view stays null and its text assignment below is
        // skipped.
        dateView = rootView?.findViewById(R.id.callenia_tv_date)
        titleView = rootView?.findViewById(R.id.callenia_tv_title)
        contentView = rootView?.findViewById(R.id.callenia_tv_content)

        // A null notice, or a null field, shows as empty text.
        dateView?.text = notice?.date ?: ""
        titleView?.text = notice?.title ?: ""
        contentView?.text = notice?.content ?: ""
    }
}
