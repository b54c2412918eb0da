/*
 * Holds a parsed login reply with the same envelope keys as JoinResponse, except that result_data
 * is read into LoginDataVariant. Missing keys keep their defaults, so an empty JSON object gives
 * result false and data null.
 */
package com.callenia.pointcu.data.model.home

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class LoginResponse(

    @SerializedName("result")
    @Expose
    var result : Boolean = false,
    @SerializedName("result_code")
    @Expose
    val resultCode : String = "",
    @SerializedName("result_msg")
    @Expose
    val resultMessage : String = "",
    @SerializedName("error_code")
    @Expose
    var errorCode : Int = 0,
    @SerializedName("error_message")
    @Expose
    var errorMessage : String = "",
    @SerializedName("result_data")
    @Expose
    var data : LoginDataVariant? = null
)
