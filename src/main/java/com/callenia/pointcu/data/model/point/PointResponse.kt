/*
 * Holds a parsed points reply: result status, error fields and an optional PointData payload read
 * from "result_data".
 */
package com.callenia.pointcu.data.model.point

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Its message key is "result_msg", not "result_message" as in the notice replies, and data stays
 * null if "result_data" is absent.
 */
data class PointResponse(
    @SerializedName("result")
    @Expose
    val result: Boolean = false,

    @SerializedName("result_msg")
    @Expose
    val resultMessage: String? = null,

    @SerializedName("result_code")
    @Expose
    val resultCode: String? = null,

    @SerializedName("error_code")
    @Expose
    var errorCode: Int = 0,

    @SerializedName("error_message")
    @Expose
    var errorMessage: String? = null,

    @SerializedName("result_data")
    @Expose
    var data: PointData? = null
)
