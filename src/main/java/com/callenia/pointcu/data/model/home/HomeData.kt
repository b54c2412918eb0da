/*
 * Carries the home payload Gson reads from JSON; nested objects map into TodayMission, User,
 * MissionPlus, BannerAd and SdkInfo models, while popup entries stay untyped as Any.
 */
package com.callenia.pointcu.data.model.home

import com.callenia.pointcu.data.model.common.BannerAd
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so keys missing from the JSON leave null, an empty list or zero.
 */
data class HomeData(
    @SerializedName("today_mission")
    @Expose
    var todayMission: TodayMission? = null,
    @SerializedName("user")
    @Expose
    var user: User? = null,
    @SerializedName("popup")
    @Expose
    var popupList: List<Any> = listOf(),
    @SerializedName("ad_popup")
    @Expose
    var adPopupList: List<BannerAd> = listOf(),
    @SerializedName("app_version")
    @Expose
    var appVersion: Int = 0,
    @SerializedName("mission_plus")
    @Expose
    var missionPlus: MissionPlus? = null,
    @SerializedName("admob_type")
    @Expose
    val admobType: String? = null,
    @SerializedName("sdk")
    @Expose
    val sdkInfo: SdkInfo? = null
)
