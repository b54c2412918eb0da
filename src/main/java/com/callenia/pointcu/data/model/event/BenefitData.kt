/*
 * Holds one benefit entry read from JSON by Gson: each @SerializedName maps a JSON key onto a
 * differently named property, for example title_upper onto title and title_lower onto message.
 */
package com.callenia.pointcu.data.model.event

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * uiListIndex, eventType and eventEnable have no JSON key annotation and are set only in code.
 * uiListIndex and currentParticipate start at -1 instead of 0 until a value is assigned.
 */
data class BenefitData (
    var uiListIndex: Long = -1L,

    @SerializedName("benefit_id")
    @Expose
    var id: Int = 0,

    @SerializedName("benefit_type")
    @Expose
    var type: String = "",

    @SerializedName("title_upper")
    @Expose
    var title: String = "",

    @SerializedName("title_lower")
    @Expose
    var message: String = "",

    @SerializedName("participation_count")
    @Expose
    var totalParticipate: Int = 0,

    @SerializedName("participation_payment")
    @Expose
    var participationPoint: Int = 0,

    @SerializedName("user_type")
    @Expose
    var userType: String = "",

    @SerializedName("member_participation_count")
    @Expose
    var currentParticipate: Int = -1,

    @SerializedName("start_time")
    @Expose
    val startTime: String = "",

    @SerializedName("end_time")
    @Expose
    val endTime: String = "",

    var eventType: EventType = EventType.TYPE_ROULETTE,
    var eventEnable: Boolean = false
)
