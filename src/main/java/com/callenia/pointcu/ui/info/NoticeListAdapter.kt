/*
 * Lists notices by title using a ListAdapter, so submitList compares each new list with the old
 * one through NoticeDiffCallback. Rows are built as InfoViewHolder with the adapter's type. A tap
 * on a row's content view goes through onItemClick to the NoticeClickListener.
 */
package com.callenia.pointcu.ui.info

import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.callenia.pointcu.data.model.notice.NoticeInfo
import com.callenia.pointcu.data.model.notice.NoticeType
import com.callenia.pointcu.ui.widget.recycler.setOnClick
import com.callenia.pointcu.util.AdLog

class NoticeListAdapter(val type: NoticeType, val listener: NoticeClickListener) : ListAdapter<NoticeInfo, RecyclerView.ViewHolder>(
    NoticeDiffCallback()
) {
    private val TAG = NoticeListAdapter::class.java.simpleName

    private fun onItemClick(item: NoticeInfo) {
        AdLog.logDebug(TAG, "onItemClick $item")

        listener.onNoticeClick(item)
    }

    fun setNoticeList(list: MutableList<NoticeInfo>) {
        AdLog.logDebug(TAG, "setPointList : $list")

        submitList(list)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return InfoViewHolder(parent, type)
    }

    /**
     * onCreateViewHolder only builds InfoViewHolder, so the cast below holds.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)

        (holder as InfoViewHolder).titleView.text = item.title

        // The listener captures the item bound here, and a rebind replaces it with the new item.
        holder.contentView.setOnClick {
            onItemClick(item)
        }
    }
}
