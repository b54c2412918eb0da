/*
 * Holds one survey answer choice, with Gson key names for the JSON fields, plus questionIndex,
 * checked and enable, which carry no serialization annotations and are set in code.
 */
package com.callenia.pointcu.data.model.event

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so an answer can be built with no arguments; questionIndex starts
 * at -1 and nextQuestion at null.
 */
data class SurveyAnswer(
    @SerializedName("answer_id")
    @Expose
    var id: Int = 0,
    var questionIndex:Int = -1,
    @SerializedName("index")
    @Expose
    var index: Int = 0,
    @SerializedName("answer_sequence")
    @Expose
    var answerSequence: Int = 0,
    @SerializedName("title")
    @Expose
    var title: String = "",
    @SerializedName("next_question")
    @Expose
    var nextQuestion: Int? = null,
    @SerializedName("linked_quesiton_sequence_name")
    @Expose
    val linkQuestion: String = "",
    var checked:Boolean = false,
    var enable:Boolean = true
)
