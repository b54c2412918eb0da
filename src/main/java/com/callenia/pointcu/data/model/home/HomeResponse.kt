/*
 * Models the home screen's server response: a result flag with codes and messages, app version and
 * ad type, user, panel and mission objects, and lists of challenges, events, popups, badges and
 * terms. Gson fills the fields from the JSON keys named in each @SerializedName. List elements are
 * typed Any, so Gson leaves their inner structure untyped.
 */
package com.callenia.pointcu.data.model.home

import com.callenia.pointcu.data.model.JsonConvertible
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class HomeResponse(
    @SerializedName("result")
    @Expose
    var result: Boolean = false,

    @SerializedName("result_code")
    @Expose
    var resultCode: String = "",

    @SerializedName("result_msg")
    @Expose
    var resultMessage: String = "",

    @SerializedName("error_code")
    @Expose
    var errorCode: Int = 0,

    @SerializedName("error_message")
    @Expose
    var errorMessage: String = "",

    @SerializedName("result_data")
    val data: HomeData? = null,

    @SerializedName("app_version")
    @Expose
    var appVersion: Int = -1,

    @SerializedName("admob_type")
    @Expose
    val admobType: String? = null,

    @SerializedName("new_challenge_count")
    @Expose
    var newChallengeCount: Int = 0,

    @SerializedName("user")
    @Expose
    var user: User? = null,

    @SerializedName("panel")
    @Expose
    var panel: Panel? = null,

    @SerializedName("today_mission")
    @Expose
    var todayMission: TodayMission? = null,

    @SerializedName("challenge")
    @Expose
    var challengeList: List<Any>? = emptyList(),

    @SerializedName("event")
    @Expose
    var eventList: List<Any> = emptyList(),

    @SerializedName("popup")
    @Expose
    var popupList: List<Any> = emptyList(),

    @SerializedName("badge_popup")
    @Expose
    var badgeList: List<Any>? = emptyList(),

    @SerializedName("ad_popup")
    @Expose
    var adPopupList: List<Any> = emptyList(),

    @SerializedName("mission_plus")
    @Expose
    var missionPlus: MissionPlus? = null,

    @SerializedName("terms_list")
    val termsList: List<Any> = emptyList()

): JsonConvertible {
    override fun jsonParse(jsonString: String) {

    }

    override fun jsonExtract(): String {
        return ""
    }
}
