/*
 * Gson model for one SDK configuration, holding identifiers, a shop supply type and a nested list
 * of OfferWallType entries.
 */
package com.callenia.pointcu.data.model.home

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin provides a no-argument constructor; missing keys then
 * leave shopType as K and offerWallCodeList empty. Note that sdkCode maps to partnership_code.
 */
data class SdkInfo(
    @SerializedName("sdk_id")
    @Expose
    var sdkId: Int = 0,

    @SerializedName("partnership_code")
    @Expose
    var sdkCode: String = "",

    @SerializedName("shop_supply_type")
    @Expose
    var shopType: String = "K",

    @SerializedName("offerwall_code")
    @Expose
    var offerWallCode: String = "",

    @SerializedName("data_gathering_id")
    @Expose
    var dataGatheringCode: String = "",

    @SerializedName("offerwall_service_code_list")
    @Expose
    var offerWallCodeList: List<OfferWallType> = emptyList()
)
