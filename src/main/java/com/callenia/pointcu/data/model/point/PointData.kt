/*
 * Holds point totals read from JSON: earned, used and current points, plus amounts expired last
 * month or expiring this month.
 */
package com.callenia.pointcu.data.model.point

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Field names differ from the JSON keys, e.g. "all_used_point" fills totalUsePoint, and any absent
 * key stays 0.
 */
data class PointData(
    @SerializedName("all_earned_point")
    @Expose
    var totalEarnedPoint: Int = 0,
    @SerializedName("all_used_point")
    @Expose
    var totalUsePoint: Int = 0,
    @SerializedName("current_point")
    @Expose
    var totalCurrentPoint: Int = 0,
    @SerializedName("last_month_expired_point")
    @Expose
    var expireBeforeMonthPoint: Int = 0,
    @SerializedName("this_month_expire_point")
    @Expose
    var expireThisMonthPoint: Int = 0
)
