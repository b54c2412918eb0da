/*
 * Gson maps the JSON keys of a benefit event onto this model through @SerializedName. Because
 * every constructor parameter has a default, Kotlin also generates a no-argument constructor, so
 * keys missing from the JSON keep their defaults. ticketCurrentCount, eventType and eventEnable
 * have no @Expose or JSON name, so they keep their defaults unless code sets them.
 */
package com.callenia.pointcu.data.model.event

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * trialPoint and currentParticipate default to -1, not 0, so a missing key can be told apart from
 * a 0 that was sent. ticketNoLimitYn is a "Y"/"N" string that defaults to "N", and degreeList
 * defaults to an empty list.
 */
data class BenefitEventData (
    @Expose
    @SerializedName("benefit_id")
    var id: Int = 0,
    @Expose
    @SerializedName("benefit_type")
    var type: String = "",
    @Expose
    @SerializedName("win_roulette_id")
    var winRouletteId: Int = 0,
    @Expose
    @SerializedName("win_point")
    var winningPoint: Int = 0,
    @Expose
    @SerializedName("trial_point")
    var trialPoint: Int = -1,
    @Expose
    @SerializedName("max_point")
    var maxPoint: Int = 0,
    @Expose
    @SerializedName("today_point")
    var todayPoint: Int = 0,
    @Expose
    @SerializedName("member_participation_count")
    var currentParticipate: Int = -1,
    @Expose
    @SerializedName("background_image_url")
    var benefitBgImgUrl: String? = null,
    @Expose
    @SerializedName("roulette_image_url")
    var rouletteImgUrl: String? = null,
    @Expose
    @SerializedName("roulette_arrow_image_url")
    var roulettePinImgUrl: String? = null,
    @Expose
    @SerializedName("roulette_text_image_url")
    var rouletteTextImgUrl: String? = null,
    @Expose
    @SerializedName("lottery_text_image_url")
    var lotteryTextImgUrl: String? = null,
    @Expose
    @SerializedName("lottery_scratch_image_url")
    var scratchImgUrl: String? = null,
    @Expose
    @SerializedName("ticket_count")
    var ticketGetCount: Int = 0,
    @Expose
    @SerializedName("ticket_use_count")
    var ticketUseCount: Int = 0,
    @Expose
    @SerializedName("ticket_limit")
    var ticketLimitCount: Int = 0,
    @Expose
    @SerializedName("ticket_limit_yn")
    var ticketNoLimitYn: String = "N",
    var ticketCurrentCount: Int = 0,
    @Expose
    @SerializedName("data_list")
    var degreeList: List<Roulette> = listOf(),
    var eventType: EventType = EventType.TYPE_ROULETTE,
    var eventEnable: Boolean = false,
    @Expose
    @SerializedName("start_time")
    val startTime: String = "",
    @Expose
    @SerializedName("end_time")
    val endTime: String = ""
)
