/*
 * Holds a step total, a Long duration and a target date, defaulting to zero or empty; only date is
 * read-only.
 */
package com.callenia.pointcu.data.model

import com.callenia.pointcu.json.EntityX
import com.callenia.pointcu.json.JsonField

data class RequestStep(
    @field:JsonField("step")
    var totalStep: Int = 0,

    @field:JsonField("duration")
    var totalDuration: Long = 0,

    @field:JsonField("target_date")
    val date: String = "",
) : EntityX()
