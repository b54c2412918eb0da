package com.callenia.pointcu.data.model.home

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * 미션 응답
 */
data class MissionResponse (
    @SerializedName("result")
    @Expose var result: Boolean = false,

    @SerializedName("result_code")
    @Expose
    var resultCode: String = "",

    @SerializedName("result_msg")
    @Expose
    var resultMessage: String = "",

    @SerializedName("error_code")
    @Expose
    var errorCode: Int = 0,

    @SerializedName("error_message")
    @Expose
    var errorMessage: String? = null,

    @SerializedName("result_data")
    @Expose
    var data: MissionData? = null
)
