/*
 * One dated step count, defaulting to an empty date and zero steps; RequestStepList nests these.
 */
package com.callenia.pointcu.data.model

import com.callenia.pointcu.json.EntityX
import com.callenia.pointcu.json.JsonField

data class RequestStepData(
    @field:JsonField("step_date")
    var stepDate: String = "",

    @field:JsonField("step_count")
    var stepCount: Int = 0,
) : EntityX()
