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
            val logTag = fragment.logTag
            AdLog.logInfo(logTag, "newInstance $notice")

            val bundle = Bundle()
            val gson = Gson()
            // NoticeDetailFragment reads the same "notice" key and parses it back into NoticeInfo
            // with Gson.
            bundle.putString("notice", gson.toJson(notice))
            fragment.arguments = bundle
            return fragment
        }
    }
}
