/*
 * Carries the day's mission state as Gson maps it from the snake_case JSON keys named in each
 * annotation.
 */
package com.callenia.pointcu.data.model.home

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to false or 0, so a no-argument instance has all flags off and zero point
 * and target.
 */
data class TodayMission (
    @SerializedName("is_earn_point")
    @Expose
    var isEarnPoint: Boolean = false,
    @SerializedName("is_mission_card_opened")
    @Expose
    var isMissionOpened: Boolean = false,
    @SerializedName("is_success")
    @Expose
    var isSuccess: Boolean = false,
    @SerializedName("point")
    @Expose
    var point: Int = 0,
    @SerializedName("target")
    @Expose
    var target: Int = 0

)
