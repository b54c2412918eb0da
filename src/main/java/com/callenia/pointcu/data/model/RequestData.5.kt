package com.callenia.pointcu.data.model

import com.callenia.pointcu.json.EntityX
import com.callenia.pointcu.json.JsonField

class RequestData {

    /**
     * Only uuid and gaid are var, so they are the only values that can be replaced after
     * construction.
     */
    data class RequestLoginOld(
        @field:JsonField("phone")
        val phone: String,
        @field:JsonField("uuid")
        var uuid: String,
        @field:JsonField("gaid")
        var gaid: String,
        @field:JsonField("fcm_token")
        val fcmToken: String
    ) : EntityX()

    data class RequestMission(
        @field:JsonField("mission_id")
        var id: Int = 0,
        @field:JsonField("step")
        var totalStep: Int = 0
    ) :
        EntityX()

    data class RequestMissionPlusConfirm(
        @field:JsonField("mission_plus_id")
        var missionPlusId: String,
        @field:JsonField("schedule_id")
        var scheduleId: Int = 0
    ) :
        EntityX()

    /**
     * Without arguments, every field keeps its default of 0 or an empty string.
     */
    data class RequestMissionTicketConfirm(
        @field:JsonField("mission_id")
        var id: Int = 0,
        @field:JsonField("reward_client_id")
        var encId: String = "",
        @field:JsonField("cipher_text")
        var sha256: String = ""
    ) :
        EntityX()

    /**
     * As in RequestMissionTicketConfirm, sha256 is keyed "cipher_text" and encId
     * "reward_client_id".
     */
    data class RequestMoneyBoxConfirm(
        @field:JsonField("moneybox_id")
        var moneyBoxId: Int = 0,
        @field:JsonField("moneybox_schedule_id")
        var scheduleId: Int = 0,
        @field:JsonField("reward_client_id")
        var encId: String = "",
        @field:JsonField("cipher_text")
        var sha256: String = ""
    ) :
        EntityX()

    data class RequestNotice(
        @field:JsonField("type")
        var type: String,
        @field:JsonField("page")
        var page: Int,
        @field:JsonField("size")
        var size: Int

    ) : EntityX()

    data class RequestPointHistory(
        @field:JsonField("year")
        var year: Int = 0,
        @field:JsonField("month")
        var month: Int = 0
    ) :
        EntityX()
}
