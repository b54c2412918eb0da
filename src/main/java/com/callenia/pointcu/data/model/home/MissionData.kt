package com.callenia.pointcu.data.model.home

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * 미션 데이터
 */
data class MissionData (
    @SerializedName("mission_id")
    @Expose var id: Int = 0,

    @SerializedName("target_step")
    @Expose
    var targetStep: Int = 0,

    @SerializedName("step_count")
    @Expose
    var step: Int = 0,

    // 시간(초)
    @SerializedName("second")
    @Expose
    var durationSecond: Int = 0,

    // 기본 제공 티켓
    @SerializedName("ticket_count")
    @Expose
    var ticketCount: Int = 0,

    // 사용 티켓(결번)
    @SerializedName("ticket_use_count")
    @Expose
    var ticketUseCount: Int = 0,

    // 잔여 티켓
    var ticketCurrentCount: Int = 0,

    // 보유 한도
    @SerializedName("ticket_limit")
    @Expose
    var ticketLimitCount: Int = 0,

    // 당첨 시 포인트
    @SerializedName("win_point")
    @Expose
    var winPoint: Int = 0,

    // 스케줄
    @SerializedName("schedule_list")
    @Expose
    var scheduleList: List<MissionSchedule>? = emptyList()
)
