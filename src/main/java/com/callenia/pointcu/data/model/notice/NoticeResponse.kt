/*
 * Holds a parsed notice reply with the same fields as NoticePopupResponse, but its "result_data"
 * payload is a NoticeData.
 */
package com.callenia.pointcu.data.model.notice

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Missing keys keep their defaults, so callers must allow data to be null.
 */
data class NoticeResponse(
    @SerializedName("error_code")
    @Expose
    var errorCode: Int = 0,

    @SerializedName("error_message")
    @Expose
    var errorMessage: String? = null,

    @SerializedName("result_code")
    @Expose
    val resultCode: String? = null,

    @SerializedName("result_message")
    @Expose
    val resultMessage: String? = null,

    @SerializedName("result")
    @Expose
    val result: Boolean = false,

    @SerializedName("result_data")
    @Expose
    val data: NoticeData? = null
)
