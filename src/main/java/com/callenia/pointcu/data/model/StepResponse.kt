/*
 * Carries the bare status part of a server reply, mapped by Gson from snake_case keys. Every
 * parameter has a default, so Kotlin adds a no-arg constructor and absent keys stay false, 0 or
 * null.
 */
package com.callenia.pointcu.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class StepResponse(
    @SerializedName("result") @Expose var result: Boolean = false,
    @SerializedName("result_msg") @Expose val resultMessage: String? = null,
    @SerializedName("error_code") @Expose var errorCode: Int = 0,
    @SerializedName("error_message") @Expose var errorMessage: String? = null,
    @SerializedName("result_code") @Expose val resultCode: String? = null,
) : JsonConvertible {

    override fun jsonParse(jsonString: String) {
    }

    override fun jsonExtract(): String {
        return ""
    }

    override fun toString(): String {
        return "BaseResponse(" +
                "result=$result, " +
                "resultMessage=$resultMessage, " +
                "errorCode=$errorCode, " +
                "errorMessage=$errorMessage, " +
                "resultCode=$resultCode)"
    }
}
