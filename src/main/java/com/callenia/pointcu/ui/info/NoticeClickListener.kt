package com.callenia.pointcu.ui.info

import com.callenia.pointcu.R
import com.callenia.pointcu.data.model.notice.NoticeInfo
import com.callenia.pointcu.util.AdLog

class NoticeClickListener (val owner: InfoListFragment) {

    /**
     * Opens the tapped notice's detail in callenia_container of the owning fragment.
     */
    fun onNoticeClick(item: NoticeInfo) {
        AdLog.logDebug(owner.logTag, "notice click : $item")

        owner.replaceFragmentInContainer(R.id.callenia_container, NoticeDetailFactory.newInstance(item))
    }
}
