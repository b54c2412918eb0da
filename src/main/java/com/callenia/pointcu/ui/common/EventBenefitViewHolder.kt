/*
 * Binds a benefit event into the same event-row layout that survey rows use, setting the title,
 * the message and an icon chosen by event type. Unlike the survey holder, it takes no title color
 * override.
 */
package com.callenia.pointcu.ui.common

import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.callenia.pointcu.R
import com.callenia.pointcu.data.model.event.BenefitData
import com.callenia.pointcu.ui.widget.recycler.InflatedViewHolder

class EventBenefitViewHolder(parent: ViewGroup) : InflatedViewHolder(parent, R.layout.callenia_list_item_event_benefit) {
  private val iconView: AppCompatImageView = contentView.findViewById<AppCompatImageView>(R.id.callenia_iv_event_icon)!!
  private val titleView: AppCompatTextView? = contentView.findViewById(R.id.callenia_tv_event_item_title)
  private val messageView: AppCompatTextView = contentView.findViewById<AppCompatTextView>(R.id.callenia_tv_event_item_message)!!

  fun bind(item: BenefitData?) {
    // A null item or a flag that is not true leaves the row not clickable.
    contentView.isClickable = item?.eventEnable == true
    titleView?.text = item?.title
    messageView.text = item?.message

    // The icon is updated only for a non-null item, so a recycled row bound with null keeps its
    // previous icon.
    item?.let { it ->
      iconView.setEventImage(it.eventType)
    }
  }

}
