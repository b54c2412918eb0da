/*
 * Top-level reply that Gson parses, pairing a result flag and message or error fields with the
 * benefit list nested under result_data.
 */
package com.callenia.pointcu.data.model.event

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * data is null when result_data is absent, so callers must null-check it.
 */
data class BenefitListResponse(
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
    var data: BenefitListData? = null
)
