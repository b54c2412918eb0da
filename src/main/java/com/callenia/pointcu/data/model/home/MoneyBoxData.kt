/*
 * Describes one money box as Gson reads it from result_data: title, text and image, box and
 * schedule ids, a start and end time, participation count and limit, and a win point.
 */
package com.callenia.pointcu.data.model.home

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class MoneyBoxData(

    @field:SerializedName("title")
    @field:Expose
    var title: String? = "",

    @field:SerializedName("display_description")
    @field:Expose
    var desc: String? = "",

    @field:SerializedName("image_url")
    @field:Expose
    var imgUrl: String? = "",

    @field:SerializedName("moneybox_id")
    @field:Expose
    var moneyBoxId: Int = 0,

    @field:SerializedName("moneybox_schedule_id")
    @field:Expose
    var moneyBoxScheduleId: Int = 0,

    @field:SerializedName("start_time")
    @field:Expose
    var startTime: String = "00:00",

    @field:SerializedName("end_time")
    @field:Expose
    var endTime: String = "00:00",

    @field:SerializedName("participation_count")
    @field:Expose
    var useCount: Int = 0,

    @field:SerializedName("participation_limit")
    @field:Expose
    var limitCount: Int = 0,

    @field:SerializedName("win_point")
    @field:Expose
    var winPoint: Int = 0,

    var enableCount: Int = 0,
)
