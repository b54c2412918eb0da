/*
 * Holds a money box reply in the same shape as MoneyBoxConfirmResponse: a success flag, result and
 * error codes with messages, and an optional MoneyBoxData under result_data.
 */
package com.callenia.pointcu.data.model.home

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Missing keys keep these defaults, so a reply without result reads as false and one without
 * result_data leaves data null.
 */
data class MoneyBoxResponse(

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
