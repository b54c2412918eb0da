/*
 * Carries only a required gaid string, with no default value.
 */
package com.callenia.pointcu.data.model

import com.callenia.pointcu.json.EntityX
import com.callenia.pointcu.json.JsonField

data class RequestSurvey(
    @field:JsonField("gaid")
    var gaid: String,
) : EntityX()
