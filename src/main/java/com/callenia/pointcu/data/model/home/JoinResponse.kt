/*
 * Holds a parsed join reply. Gson maps each snake_case JSON key to its field, and keys absent from
 * the reply keep their defaults: result is false, the strings are empty, errorCode is 0 and data
 * is null.
 */
package com.callenia.pointcu.data.model.home

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class JoinResponse(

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
    var data : LoginData? = null
)
