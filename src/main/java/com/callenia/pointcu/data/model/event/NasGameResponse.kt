/*
 * Gson-mapped reply holding a numeric result, a landing URL and an error message.
 */
package com.callenia.pointcu.data.model.event

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class NasGameResponse(
    @SerializedName("result")
    @Expose
    var resultCode: Int = 400,

    @SerializedName("lurl")
    @Expose
    var landingUrl: String? = null,

    @SerializedName("errmsg")
    @Expose
    var errorMessage: String? = "Unknown Error"
)
