/*
 * Gson model for one offer wall entry, whose three nullable fields stay null when their JSON keys
 * are absent.
 */
package com.callenia.pointcu.data.model.home

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Property type is read from the JSON key detail_id.
 */
data class OfferWallType(
    @SerializedName("detail_id")
    @Expose
    val type: String? = null,
    @SerializedName("code")
    @Expose
    val code: String? = null,
    @SerializedName("name")
    @Expose
    val name: String? = null
)
