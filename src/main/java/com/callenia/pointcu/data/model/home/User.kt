/*
 * Describes a user profile as Gson maps it from snake_case JSON keys, and implements the
 * JsonConvertible contract through its two overrides.
 */
package com.callenia.pointcu.data.model.home

import com.callenia.pointcu.data.model.JsonConvertible
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Only nickname may be null; the other strings default to empty and the numbers to 0, so a
 * no-argument instance has id 0 and empty phone, birthYear and gender.
 */
data class User (
    @SerializedName("id")
    @Expose
    var id: Int = 0,
    @SerializedName("nickname")
    @Expose
    var nickname: String? = null,
    @SerializedName("height")
    @Expose
    var height: Int = 0,
    @SerializedName("weight")
    @Expose
    var weight: Int = 0,
    @SerializedName("point")
    @Expose
    var point: Int = 0,
    @SerializedName("phone")
    @Expose
    var phone: String = "",
    @SerializedName("birth_year")
    @Expose
    var birthYear: String = "",
    @SerializedName("gender")
    @Expose
    var gender: String = ""
): JsonConvertible {
    override fun jsonExtract(): String { return "" }
    override fun jsonParse(jsonString: String) {}
}
