/*
 * Holds a confirm reply as Gson parses it: a success flag, result and error codes with their
 * messages, and an optional MoneyBoxData payload.
 */
package com.callenia.pointcu.data.model.home

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * data stays null when result_data is absent from the JSON, so callers must null-check it before
 * reading any MoneyBoxData field.
 */
data class MoneyBoxConfirmResponse(

    @field:SerializedName("result")
    @field:Expose
    var result : Boolean = false,

    @field:SerializedName("result_code")
    @field:Expose
    var resultCode : String = "",

    @field:SerializedName("result_msg")
    @field:Expose
    var resultMessage : String = "",

    @field:SerializedName("error_code")
    @field:Expose
    var errorCode : Int = 0,

    @field:SerializedName("error_message")
    @field:Expose
    var errorMessage: String = "",

    @field:SerializedName("result_data")
    @field:Expose
    var data: MoneyBoxData? = null,

)
