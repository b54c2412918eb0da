/*
 * Carries one required survey id, keyed as survey_id.
 */
package com.callenia.pointcu.data.model

import com.callenia.pointcu.json.EntityX
import com.callenia.pointcu.json.JsonField

data class RequestSurveyQuestionList(
    @field:JsonField("survey_id")
    var id: Int
) : EntityX()
