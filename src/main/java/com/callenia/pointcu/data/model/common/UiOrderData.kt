package com.callenia.pointcu.data.model.common

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Groups, under one location string, the UiOrder entries that the JSON sends as banner_list.
 */
data class UiOrderData(
    @SerializedName("location") @Expose val location: String = "",
    @SerializedName("banner_list") @Expose val uiOrderList: List<UiOrder> = emptyList()
)
