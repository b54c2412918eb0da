/*
 * Combines a gaid, a survey id keyed survey_id, and RequestData.SurveyAnswerPostData answers under
 * answer_list; all three are required.
 */
package com.callenia.pointcu.data.model

import com.callenia.pointcu.json.EntityX
import com.callenia.pointcu.json.JsonField

data class RequestSurveyParticipation(
    @field:JsonField("gaid")
    var gaid: String,

    @field:JsonField("survey_id")
    var id: Int,

    @field:JsonField("answer_list")
    var list: List<RequestData.SurveyAnswerPostData>
) : EntityX()
