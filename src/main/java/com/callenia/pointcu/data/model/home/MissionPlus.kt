/*
 * Holds one mission plus entry from JSON: an id, title, image URL, a completion flag, the total
 * point kept as a string and an untyped schedule list.
 */
package com.callenia.pointcu.data.model.home

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Both id and missionTotalPoint default to "0" when their keys are absent.
 */
data class MissionPlus (
    @SerializedName("mission_plus_id")
    @Expose
    val id: String = "0",

    @SerializedName("title")
    @Expose
    val title: String? = null,

    @SerializedName("image_url")
    @Expose
    var imgUrl: String? = null,

    @SerializedName("current_mission_plus_completed_yn")
    @Expose
    var isCurrentCompleteYn: String? = null,

    @SerializedName("mission_plus_total_point")
    @Expose
    var missionTotalPoint: String = "0",

    @SerializedName("schedule_list")
    @Expose
    var scheduleList: List<Any>? = emptyList()
)
