/*
 * Describes one display entry parsed from JSON: its detail id, title, display position and an
 * optional banner.
 */
package com.callenia.pointcu.data.model.common

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class UiOrder(
    @SerializedName("detail_id") @Expose val id: String = "",
    @SerializedName("title") @Expose val title: String = "",
    @SerializedName("display_order") @Expose val order: Int = 0,
    @SerializedName("banner_info") @Expose val banner: BannerAd? = null
)
