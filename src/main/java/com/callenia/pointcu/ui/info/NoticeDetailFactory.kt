/*
 * Builds a NoticeDetailFragment whose arguments carry the notice as Gson JSON under the key
 * "notice", which NoticeDetailFragment decodes again in onViewCreated.
 */
package com.callenia.pointcu.ui.info

import android.os.Bundle
import com.callenia.pointcu.data.model.notice.NoticeInfo
import com.callenia.pointcu.util.AdLog
import com.google.gson.Gson

object NoticeDetailFactory {

    fun newInstance(notice: NoticeInfo): NoticeDetailFragment {
        val fragment = NoticeDetailFragment()

        AdLog.logInfo(fragment.logTag, "newInstance $notice")

        val args = Bundle()
        val gson = Gson()

        args.putString("notice", gson.toJson(notice))
        fragment.arguments = args

        return fragment
    }
}
