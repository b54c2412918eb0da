package com.callenia.pointcu.ui.info

import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import com.callenia.pointcu.R
import com.callenia.pointcu.data.model.notice.NoticeType
import com.callenia.pointcu.ui.widget.recycler.InflatedViewHolder

class InfoViewHolder(
    parent: ViewGroup,
    type: NoticeType
) : InflatedViewHolder(parent, R.layout.callenia_list_item_info) {
    /**
     * The item layout must contain callenia_tv_title, or this non-null property throws during
     * construction.
     */
    val titleView: AppCompatTextView = contentView.findViewById<AppCompatTextView>(R.id.callenia_tv_title)!!
}
