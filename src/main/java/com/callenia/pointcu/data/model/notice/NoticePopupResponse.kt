/*
 * Holds a parsed notice-popup reply: error fields, result status and an optional NoticePopupData
 * payload read from the "result_data" key.
 */
package com.callenia.pointcu.data.model.notice

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so any JSON key that is absent leaves its field at 0, false or
 * null.
 */
data class NoticePopupResponse(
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
    val data: NoticePopupData? = null
)
