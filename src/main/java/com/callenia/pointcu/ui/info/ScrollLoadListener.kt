/*
 * Asks an InfoListFragment for its next page of notices once the list has stopped at its bottom.
 * The owner's page is raised here before requestNoticeInfo(false) runs in the owner's
 * lifecycleScope, and nothing is requested after the owner's noMoreData is set.
 */
package com.callenia.pointcu.ui.info

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.launch

class ScrollLoadListener(val owner: InfoListFragment): RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)

        // 스크롤진행, state: 1 -> 0, 현재 페이지가 스크롤 할 수 없다면
        if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
            if (!owner.noMoreData) {
                owner.page++

                owner.lifecycleScope.launch {
                    owner.requestNoticeInfo(false)
                }
            }
        }
    }
}
