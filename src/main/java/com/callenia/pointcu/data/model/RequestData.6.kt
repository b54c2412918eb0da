package com.callenia.pointcu.data.model

import com.callenia.pointcu.json.EntityX
import com.callenia.pointcu.json.JsonField

class RequestData {

    /**
     * One survey answer; fields left unset keep questionId -1 and empty lists and strings.
     */
    data class SurveyAnswerPostData(
        @JsonField("question_id")
        var questionId: Int = -1,
        @JsonField("answer_id_list")
        var answerList: MutableList<Int> = mutableListOf(),
        @JsonField("answer_sequence_list")
        var answerSequenceList: MutableList<Int> = mutableListOf(),
        @JsonField("answer")
        var answer: String = "",
        @JsonField("answer_type")
        var answerType: String = "",
    ) : EntityX() {
        companion object {
        }
    }

    /**
     * Both gender and birth year are sent as strings.
     */
    data class RequestUserData(
        @JsonField("gender")
        val gender: String,

        @JsonField("birth_year")
        val birthYear: String
        ) : EntityX()

}
