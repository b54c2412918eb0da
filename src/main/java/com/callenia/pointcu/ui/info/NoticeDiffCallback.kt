/*
 * Lets DiffUtil match notice rows across list updates and detect which matched rows changed.
 */
package com.callenia.pointcu.ui.info

import androidx.recyclerview.widget.DiffUtil
import com.callenia.pointcu.data.model.notice.NoticeInfo

class NoticeDiffCallback : DiffUtil.ItemCallback<NoticeInfo>() {
    override fun areItemsTheSame(
        oldItem: NoticeInfo,
        newItem: NoticeInfo
    ): Boolean {
        // Equal ids under different types still count as separate rows.
        return oldItem.id == newItem.id && oldItem.type == newItem.type
    }

    override fun areContentsTheSame(
        oldItem: NoticeInfo,
        newItem: NoticeInfo
    ): Boolean {
        return oldItem == newItem
    }
}
