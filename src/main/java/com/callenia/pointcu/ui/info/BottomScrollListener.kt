/*
 * Calls faqFragment.requestInfo(false) each time a scroll comes to rest while the list cannot
 * scroll further down, so reaching the bottom asks for more entries.
 */
package com.callenia.pointcu.ui.info

import androidx.recyclerview.widget.RecyclerView

class BottomScrollListener(private val faqFragment: FaqFragment) :
    RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)

        // 더 이상 아래로 스크롤할 수 없는 상태에서 멈추면 호출
        if (!recyclerView.canScrollVertically(1)
            && newState == RecyclerView.SCROLL_STATE_IDLE
        ) faqFragment.requestInfo(false)
    }
}
