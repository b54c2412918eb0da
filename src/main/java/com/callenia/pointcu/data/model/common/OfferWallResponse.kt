/*
 * Holds one server reply parsed by Gson: a success flag, result message and code, error details,
 * and the result_data payload read into banner.
 */
package com.callenia.pointcu.data.model.common

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so keys absent from the JSON keep these values.
 */
data class OfferWallResponse(
    @SerializedName("result") @Expose val result: Boolean = false,
    @SerializedName("result_msg") @Expose val resultMessage: String? = null,

    @SerializedName("error_code") @Expose
    var errorCode: Int = 0,

    @SerializedName("error_message") @Expose
    var errorMessage: String? = null,

    @SerializedName("result_code") @Expose val resultCode: String? = null,

    @SerializedName("result_data") @Expose
    var banner: OfferWallData? = null
)
