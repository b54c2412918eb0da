/*
 * Gson model for a step chart response, carrying a success flag, result and error codes with
 * messages, height and weight, and a list of Statistic items.
 */
package com.callenia.pointcu.data.model.info

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Missing keys leave result false, errorCode 0, height 175, weight 70 and items empty; result,
 * errorCode and errorMessage are var, so they can be reassigned after parsing.
 */
data class ChartStepResponse(
    @SerializedName("result")
    @Expose
    var result: Boolean = false,

    @SerializedName("result_msg")
    @Expose
    val resultMessage: String? = null,

    @SerializedName("error_code")
    @Expose
    var errorCode: Int = 0,

    @SerializedName("error_message")
    @Expose
    var errorMessage: String? = null,

    @SerializedName("result_code")
    @Expose
    val resultCode: String? = null,

    @SerializedName("height")
    @Expose
    val height: Int = 175,

    @SerializedName("weight")
    @Expose
    val weight: Int = 70,

    @SerializedName("items")
    @Expose
    val items: List<Statistic> = listOf()
)
