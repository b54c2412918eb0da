/*
 * Posts the RequestMissionTicketConfirm given at construction to the mission ticketConfirm
 * endpoint and returns a MissionResponse, the same response type the detail and issue calls use.
 * The host comes from the test and AWS flags of the resolved LocalPreferences.
 */
package com.callenia.pointcu.data.remote

import com.callenia.pointcu.data.Result
import com.callenia.pointcu.data.DataEntity
import com.callenia.pointcu.data.local.LocalPreferences
import com.callenia.pointcu.data.local.LocalPrefsStore
import com.callenia.pointcu.data.model.RequestData.RequestMissionTicketConfirm
import com.callenia.pointcu.data.model.home.MissionResponse

class MissionTicketConfirmCall(
        private val api: RemoteDataSource,
        private val missionConfirmRequest : RequestMissionTicketConfirm) {

    suspend fun call(dataEntity: DataEntity?): Result<MissionResponse> {
        val entity = RemoteResultHelper.awaitResult(dataEntity)
            ?: LocalPreferences(api.context, LocalPrefsStore(api.context, "callenia.sharedPreferencesCache"))
        // Any non-null entity must be a LocalPreferences, or this cast throws ClassCastException
        // before any request is made.
        val localPreferences = entity as LocalPreferences
        val baseUrl = if (localPreferences.isUseTestServer()) {
            if (localPreferences.isUseTestAWSServer()) "https://aws.api.rewardapp.example" else "https://stg.api.rewardapp.example"
        } else {
            "https://api.rewardapp.example"
        }
        return HttpApiClient.post(api.context, baseUrl + "/api/v2/member/mission/ticketConfirm", missionConfirmRequest, MissionResponse::class.java)
    }

}
