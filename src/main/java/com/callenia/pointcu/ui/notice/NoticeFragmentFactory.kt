/*
 * Builds a NoticeDetailFragment for one notice by serializing it to JSON with Gson and storing it
 * in the fragment's arguments, where onViewCreated reads it back.
 */
package com.callenia.pointcu.ui.notice

import android.os.Bundle
import com.callenia.pointcu.data.model.notice.NoticeInfo
import com.callenia.pointcu.ui.info.NoticeDetailFragment
import com.callenia.pointcu.util.AdLog
import com.google.gson.Gson

internal abstract class NoticeFragmentFactory {
    companion object {
        fun newInstance(notice: NoticeInfo): NoticeDetailFragment {
            val fragment = NoticeDetailFragment()
            AdLog.logInfo(fragment.logTag, "newInstance $notice")

            val bundle = Bundle()
            // Arguments survive fragment recreation, unlike constructor parameters.
            bundle.putString("notice", Gson().toJson(notice))
            fragment.arguments = bundle
            return fragment
        }
    }
}
