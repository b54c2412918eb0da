/*
 * Holds an ad mediation reply: Gson maps the snake_case JSON keys onto status fields, the
 * result_data list and ad SDK settings. Because every parameter has a default, Kotlin adds a
 * no-arg constructor, so keys missing from the JSON keep false, 0 or null.
 */
package com.callenia.pointcu.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AdConfig(
    @SerializedName("result") @Expose val result: Boolean = false,
    @SerializedName("result_msg") @Expose val resultMessage: String? = null,
    @SerializedName("error_code") @Expose var errorCode: Int = 0,
    @SerializedName("error_message") @Expose var errorMessage: String? = null,
    @SerializedName("result_code") @Expose val resultCode: String? = null,
    @SerializedName("result_data") @Expose val listData: AdListData? = null,
    // The ad SDK settings that CalleNiaManager hands to SspConfig.
    @SerializedName("google") @Expose val google: Boolean = false,
    @SerializedName("rans_code") @Expose val ransCode: String? = null,
    @SerializedName("app_key") @Expose val appKey: String? = null,
    @SerializedName("app_session") @Expose val appSession: String? = null,
    @SerializedName("code_key") @Expose val codeKey: String? = null,
    @SerializedName("session") @Expose val session: String? = null
) : JsonConvertible {
    override fun jsonParse(jsonString: String) {
    }
    override fun jsonExtract(): String {
        return ""
    }

    /**
     * Prints only the status fields and listData; the key and session values are left out of the
     * text.
     */
    override fun toString(): String {
        return "AdsMediationResponse(" +
                "result=$result, " +
                "resultMessage=$resultMessage, " +
                "errorCode=$errorCode, " +
                "errorMessage=$errorMessage, " +
                "resultCode=$resultCode, " +
                "listData=$listData)"
    }
}
