package com.callenia.pointcu.ui.widget.recycler

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView ViewHolder that inflates its contentView by [layoutRes] and exposes it as
 * [contentView].
 *
 * @param group Parent container used for the inflater context and as the inflate parent.
 * @param layoutRes Layout resource for this row; inflated with attachToRoot = false.
 * @see setOnClick
 */
abstract class InflatedViewHolder(
  group: ViewGroup,
  @LayoutRes
  layoutRes: Int,
) : RecyclerView.ViewHolder(LayoutInflater.from(group.context).inflate(layoutRes, group, false)) {
  /**
   * Same view as itemView. It is inflated with attachToRoot false because RecyclerView attaches
   * rows itself, so the parent only supplies layout params.
   */
  val contentView: View = itemView
}
