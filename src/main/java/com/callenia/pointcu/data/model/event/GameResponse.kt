/*
 * Gson-mapped reply to a game request: a success flag, a message, an error code and message, a
 * result code, and optional BenefitEventData.
 */
package com.callenia.pointcu.data.model.event

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class GameResponse(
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

    @SerializedName("result_data")
    @Expose
    val data: BenefitEventData? = null
)
