/*
 * Wraps a Gson-parsed reply for UI ordering: a success flag, result message and code, error code
 * and text, and the result_data payload.
 */
package com.callenia.pointcu.data.model.common

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Keys absent from the JSON keep these defaults, so data stays null when result_data is missing.
 */
data class UiOrderResponse(
    @SerializedName("result") @Expose val result: Boolean = false,
    @SerializedName("result_msg") @Expose val resultMessage: String? = null,

    @SerializedName("error_code") @Expose
    var errorCode: Int = 0,

    @SerializedName("error_message") @Expose
    var errorMessage: String? = null,

    @SerializedName("result_code") @Expose val resultCode: String? = null,
    @SerializedName("result_data") @Expose  val data: UiOrderData? = null
)
