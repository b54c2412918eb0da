/*
 * Renders a survey event row in the shared event layout. The title color can be overridden once,
 * at construction, from a color string. bind fills the title and message, picks the icon from the
 * event type and makes the row clickable only for enabled events.
 */
package com.callenia.pointcu.ui.common

import android.graphics.Color
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.callenia.pointcu.R
import com.callenia.pointcu.data.model.event.SurveyData
import com.callenia.pointcu.ui.widget.recycler.InflatedViewHolder

class EventBenefitTintViewHolder(parent: ViewGroup, titleTextColor: String?) : InflatedViewHolder(parent, R.layout.callenia_list_item_event_benefit) {
  /**
   * The !! makes construction throw if the layout lacks the icon or message view; only the title
   * view may be absent.
   */
  private val iconView: AppCompatImageView = contentView.findViewById<AppCompatImageView>(R.id.callenia_iv_event_icon)!!
  private val titleView: AppCompatTextView? = contentView.findViewById(R.id.callenia_tv_event_item_title)
  private val messageView: AppCompatTextView = contentView.findViewById<AppCompatTextView>(R.id.callenia_tv_event_item_message)!!

  init {
    // A null or empty color, or a string parseColor does not recognise, keeps the layout's color.
    if (titleView != null && !titleTextColor.isNullOrEmpty()) {
      try {
        titleView.setTextColor(Color.parseColor(titleTextColor))
      } catch (_: Exception) { }
    }
  }

  fun bind(item: SurveyData?) {
    // Only an exact true counts, so a null item or a null eventEnable both leave the row not
    // clickable.
    contentView.isClickable = item?.eventEnable == true
    titleView?.text = item?.title
    messageView.text = item?.message

    // With a null item the texts are cleared, but the recycled icon keeps whatever image it showed
    // last.
    item?.let { it ->
      iconView.setEventImage(it.eventType)
    }
  }

}
