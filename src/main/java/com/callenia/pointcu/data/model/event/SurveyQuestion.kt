/*
 * Holds one survey question read from JSON by Gson, together with client-side state such as its
 * position, links to other questions, a typed answer and an enabled flag. Questions sort by index,
 * isCheck reports whether any option is checked, and the two string builders write out each
 * option's checked state.
 */
package com.callenia.pointcu.data.model.event

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SurveyQuestion(
        @SerializedName("question_id") @Expose var id : Int = 0,
        @SerializedName("title") @Expose var question : String = "",
        @SerializedName("question_image_url") @Expose var questionImgUrl : String = "",
        @SerializedName("answer_list") @Expose var surveyAnswerList : List<SurveyAnswer> = listOf(),
        @SerializedName("answer_type") @Expose val answerType : String = TYPE_ESSAY,
        @SerializedName("answer_type_count") @Expose val answerCount : Int = 4,
        @SerializedName("sequence_name") @Expose val sequenceName : String = "",
        var enableImage : Boolean = false,
        var index : Int = 0,
        var enableDuplicate : Boolean = false,
        var isChoice : Boolean = true,
        var nextQuestion : Int = -1,
        var prevQuestion : Int = -1,
        var answer : String = "",
        var enable : Boolean = true
) : Comparable<SurveyQuestion> {
    override fun compareTo(other: SurveyQuestion): Int {
        return index.compareTo(other.index)
    }

    fun isCheck() : Boolean {
        return surveyAnswerList.any { it.checked }
    }

    fun toAnswerCheckString() : String {
        var result = ""
        surveyAnswerList.forEachIndexed { i, surveyAnswer ->
            val s1 = if(i < surveyAnswerList.size - 1) "," else ""
            result += "${surveyAnswer.index}:${surveyAnswer.checked}$s1"
        }
        return result
    }

    fun toConfirmString() : String {
        var result = "question : $index, enable : $enable, "
        // A disabled question ends the string after "enable : false, ", keeping that trailing
        // separator.
        if (enable) {
            if (isChoice) {
                result += "answerList : "
                surveyAnswerList.forEachIndexed { i, surveyAnswer ->
                    val s1 = if (i < surveyAnswerList.size - 1) ", " else ""
                    result += "${surveyAnswer.index} : ${surveyAnswer.checked}$s1"
                }
            } else {
                result += "answer : $answer"
            }
        }
        return result
    }

    companion object {
        const val TYPE_CHOICE = "S"
        const val TYPE_CHOICE_DUPL = "M"
        const val TYPE_ESSAY = "D"
    }
}
