/*
 * Loads FAQ notices from the repository twenty at a time and passes the accumulated list to a
 * CalleNiaFaqAdapter. onViewCreated sets up the list and asks for the first page. A scroll
 * listener asks for the next page when the list is at its bottom and idle. requestInfo keeps page,
 * endOfList and items across calls: a new request resets them, a follow-up raises page before
 * launching, and a failure lowers it again. endOfList blocks further follow-ups after a short page
 * or result code 9992.
 */
package com.callenia.pointcu.ui.info

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.callenia.pointcu.R
import com.callenia.pointcu.data.model.notice.NoticeInfo
import com.callenia.pointcu.data.model.notice.NoticeType
import com.callenia.pointcu.ui.base.CalleNiaBaseFragment
import com.callenia.pointcu.util.AdLog
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

class FaqFragment : CalleNiaBaseFragment(R.layout.callenia_fragment_faq) {
    private var recyclerView: RecyclerView? = null

    /**
     * Holds the list loaded so far, and it is always handed to the adapter whole.
     */
    var items: MutableList<NoticeInfo>? = null

    companion object {
        var sequence = 0
    }

    /**
     * Holds the 1-based number of the page requested last.
     */
    private var page = 1
    var endOfList = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 액션바 타이틀 설정
        setActionBarTitle(getString(R.string.callenia_text_faq))
        setHeaderVisible(true)

        recyclerView = rootView?.findViewById(R.id.callenia_list)
        recyclerView?.adapter = CalleNiaFaqAdapter(arrayListOf())
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                // Load the next page once the list has reached its bottom and stopped scrolling
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    requestInfo(false)
                }
            }
        })

        // The first load is a new run, which resets page and endOfList.
        requestInfo(true)
    }

    /**
     * With isNew true, loading starts over from page 1; with false, the next page is asked for
     * unless endOfList is set. Example: after pages 1 and 2 have loaded, a false call makes page 3
     * before the request runs.
     */
    fun requestInfo(isNew: Boolean) {
        AdLog.logInfo(logTag, "::requestInfo() isNew : $isNew, page : $page, endOfList : $endOfList")

        if (isNew) {
            page = 1
            endOfList = false

            // If a new request fails, the adapter is given this empty list.
            items = arrayListOf<NoticeInfo>()
        } else {
            if (endOfList) {

                return
            }

            page++
        }

        // The request runs in lifecycleScope, so it is cancelled along with the fragment's
        // lifecycle.
        lifecycleScope.launch {
            repository?.let {
                try {
                    AdLog.logInfo(logTag, "::requestNoticeInfo() isNew : $isNew, page : $page")

                    showNoticeLoading()
                    // The page size of 20 here must match the 20 in the end-of-list check below.
                    val response = it.requestNotice(page, 20, NoticeType.NOTICE_TYPE_FAQ.key)

                    dismissHostLoading("requestNoticeInfo")

                    AdLog.logDebug(logTag, "requestNoticeInfo() response $response")

                    AdLog.logDebug(logTag, "requestNoticeInfo() response size : ${response.data?.items?.size}, list : $items")

                    if (response.result) {
                        if (isNew) {
                            // A new run replaces the list. If the response has no items, items
                            // becomes null and the adapter keeps its old rows.
                            items = response.data?.items?.toMutableList()
                        } else {
                            response.data?.let { data ->
                                data.items?.let { i ->
                                    items?.addAll(i)
                                }
                            }
                        }

                        AdLog.logDebug(logTag, "requestNoticeInfo() response size : ${response.data?.items?.size}, list : $items")

                        // A page shorter than 20 is the last one, and an empty page counts as
                        // short. A full page leaves endOfList false, so one more request follows.
                        if (response.data?.items != null && response.data!!.items!!.size < 20) {
                            markEndOfList()
                        }

                        items?.let { list ->
                            (recyclerView?.adapter as CalleNiaFaqAdapter).addItems(list)
                         }
                    } else {
                        // Result code 9992 ends the list without updating the adapter.
                        if (response.resultCode == "9992") {
                            markEndOfList()
                        } else {
                            // The failed page is asked for again on the next scroll.
                            if (!isNew) page--
                            items?.let { list ->
                                (recyclerView?.adapter as CalleNiaFaqAdapter).addItems(list)
                             }
                        }
                    }
                } catch (e: Exception) {
                    // Any exception from the request but a cancellation is logged, reported to the
                    // host and passed to showError; the failed page is asked for again on the next
                    // scroll.
                    if (e is CancellationException) throw e
                    AdLog.logError(logTag, "requestNoticeInfo exception : ${e.message}")
                    dismissHostLoading("requestNoticeInfo exception")
                    if (!isNew) page--

                    showError(e.message)
                }
            }
        }
    }

    private fun markEndOfList() {
        endOfList = true
    }

    private fun showNoticeLoading() {
        showHostLoading("requestNoticeInfo")
    }
}
