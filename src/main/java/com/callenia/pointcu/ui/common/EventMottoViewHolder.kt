/*
 * Holds a motto row, which has no bind method. Its title color can be set once from a color string
 * at construction. clear resets the texts and makes the row clickable again, so a recycled view
 * can start empty.
 */
package com.callenia.pointcu.ui.common

import android.graphics.Color
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.callenia.pointcu.R
import com.callenia.pointcu.ui.widget.recycler.InflatedViewHolder

class EventMottoViewHolder(parent: ViewGroup, titleTextColor: String?) : InflatedViewHolder(parent, R.layout.callenia_list_item_event_motto) {
  /**
   * Icon and message are required; the !! fails construction if the motto layout lacks them, while
   * the title is optional.
   */
  private val iconView: AppCompatImageView = contentView.findViewById<AppCompatImageView>(R.id.callenia_iv_event_icon)!!
  private val titleView: AppCompatTextView? = contentView.findViewById(R.id.callenia_tv_event_item_title)
  private val messageView: AppCompatTextView = contentView.findViewById<AppCompatTextView>(R.id.callenia_tv_event_item_message)!!

  init {
    // A null or empty color, or a string Color.parseColor does not recognise, keeps the layout's
    // color.
    if (titleView != null && !titleTextColor.isNullOrEmpty()) {
      try {
        titleView.setTextColor(Color.parseColor(titleTextColor))
      } catch (_: Exception) { }
    }
  }

  fun clear() {
    // Unlike the event holders, clear leaves the row clickable and does not touch the icon, which
    // keeps its last image.
    contentView.isClickable = true
    titleView?.text = null
    messageView.text = null
  }
}
