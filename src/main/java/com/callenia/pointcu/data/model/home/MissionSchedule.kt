package com.callenia.pointcu.data.model.home

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * 미션 상세 내역
 */
data class MissionSchedule (
    @SerializedName("mission_schedule_id")
    @Expose
    var id: Int = 0,

    @SerializedName("step_count_duration")
    @Expose
    var targetStep: Int = 0,

    @SerializedName("advertisement_yn")
    @Expose
    var advertiseYn: String = "Y",

    @SerializedName("custom_display_text")
    @Expose
    var displayText: String = "",

    // 미션 발행됨 표시
    var isIssued: Boolean = false,

    // 미션 완료 표시
    var isComplete: Boolean = false,

    // 상세미션 다음스텝 열림 표시
    var enableFirst: Boolean = false
)
