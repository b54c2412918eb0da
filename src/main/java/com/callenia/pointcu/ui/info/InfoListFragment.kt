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

/**
 * The notice list is reloaded on every view creation, so returning to this screen always fetches
 * page 1 again.
 */
class InfoListFragment : CalleNiaBaseFragment(R.layout.callenia_fragment_info_list) {

    companion object {
        private var counter = 0
    }

    private var recyclerView: RecyclerView? = null
    var infoList: MutableList<NoticeInfo>? = null

    var page = 1
    var noMoreData = false

    private fun showNoticeLoading() {
        showHostLoading("requestNoticeInfo")
    }

    private fun markNoMoreData() {
        noMoreData = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setActionBarTitle(getString(R.string.callenia_text_service_info))
        setHeaderVisible(true)

        recyclerView = rootView?.findViewById(R.id.callenia_list)
        recyclerView?.adapter =
            NoticeListAdapter(NoticeType.NOTICE_TYPE_NORMAL, NoticeClickListener(this))
        recyclerView?.addOnScrollListener(ScrollLoadListener(this))

        requestNoticeInfo(true)
    }

    /**
     * A new request resets to page 1, an empty list and clears the end-of-data flag before the
     * request starts; otherwise the page set by ScrollLoadListener is added to the list.
     */
    fun requestNoticeInfo(isNew: Boolean) {
        if (isNew) {
            page = 1
            noMoreData = false
            infoList = mutableListOf()
        }

        lifecycleScope.launch {
            // Without a repository the coroutine ends silently, leaving the adapter untouched.
            val repository = repository ?: return@launch
            try {
                AdLog.logInfo(
                    logTag,
                    "::requestNoticeInfo() isNew : $isNew, page : $page, infoList : $infoList"
                )
                showNoticeLoading()

                val repositoryResponse = repository.requestNotice(
                    page, 20,
                    NoticeType.NOTICE_TYPE_NORMAL.key
                )
                // Sent once the request returns, whether or not the result succeeded.
                dismissHostLoading("requestNoticeInfo")
                val responseInfoList = repositoryResponse.data?.items
                if (repositoryResponse.result) {
                    if (isNew) {
                        // A null data or items replaces the list with null, which skips the
                        // adapter update below.
                        infoList = repositoryResponse.data?.items?.toMutableList()
                    } else {
                        responseInfoList?.let {
                            infoList?.addAll(it)
                        }
                    }
                    AdLog.logDebug(logTag, "requestNoticeInfo() response $infoList")
                    // A page shorter than the requested 20 items is the last one
                    if (responseInfoList != null) {
                        if (responseInfoList.size < 20) {
                            markNoMoreData()
                        }
                    }
                } else {
                    // Result code 9992 stops further paging without refreshing the list
                    if (repositoryResponse.resultCode == "9992") {
                        markNoMoreData()
                        return@launch
                    }
                    // The failed page is asked for again on the next scroll.
                    if (!isNew) page--
                }
                // A failed result other than 9992 still pushes the current list, normally the
                // empty one from the reset.
                infoList?.let {
                    (recyclerView?.adapter as NoticeListAdapter).setNoticeList(
                        it.toMutableList()
                    )
                }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                // On any exception the adapter keeps its previous contents, and the failed page is
                // asked for again on the next scroll.
                AdLog.logError(logTag, "requestNoticeInfo exception : ${e.message}")
                dismissHostLoading("requestNoticeInfo exception")
                if (!isNew) page--
                this@InfoListFragment.showError(e.message)
            }
        }
    }
}
