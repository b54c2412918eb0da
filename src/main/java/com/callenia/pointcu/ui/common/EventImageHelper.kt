/*
 * Chooses the icon an ImageView shows for an event from its EventType: roulette, lottery, active
 * survey and completed survey each map to one drawable.
 */
package com.callenia.pointcu.ui.common

import android.widget.ImageView
import com.callenia.pointcu.R
import com.callenia.pointcu.data.model.event.EventType
import com.callenia.pointcu.util.AdLog

fun ImageView.setEventImage(type: EventType?) {
    AdLog.logDebug("event", "setEventImage $type")
    // A null or unlisted type leaves the view untouched, so a reused view keeps its earlier image.
    when (type) {
        EventType.TYPE_ROULETTE -> setImageResource(R.drawable.callenia_icon_roulette)
        EventType.TYPE_LOTTERY -> setImageResource(R.drawable.callenia_icon_lottery)
        EventType.TYPE_SURVEY -> setImageResource(R.drawable.callenia_icon_survey_activate)
        EventType.TYPE_SURVEY_COMPLETE -> setImageResource(R.drawable.callenia_icon_survey_disabled)
        else -> {
        }
    }
}
