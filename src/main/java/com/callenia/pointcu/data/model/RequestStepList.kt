/*
 * Wraps RequestStepData entries under the step_list key, empty by default.
 */
package com.callenia.pointcu.data.model

import com.callenia.pointcu.json.EntityX
import com.callenia.pointcu.json.JsonField

data class RequestStepList(
    @field:JsonField("step_list")
    var list: List<RequestStepData> = emptyList()
) : EntityX()
