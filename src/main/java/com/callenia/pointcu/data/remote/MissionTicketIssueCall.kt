/*
 * Posts a RequestMission to the mission ticketIssue endpoint and returns the server reply as a
 * MissionResponse. The host is picked from the LocalPreferences flags in the same way as in the
 * other mission calls.
 */
package com.callenia.pointcu.data.remote

import com.callenia.pointcu.data.Result
import com.callenia.pointcu.data.DataEntity
import com.callenia.pointcu.data.local.LocalPreferences
import com.callenia.pointcu.data.local.LocalPrefsStore
import com.callenia.pointcu.data.model.RequestData.RequestMission
import com.callenia.pointcu.data.model.home.MissionResponse

class MissionTicketIssueCall(
        private val api: RemoteDataSource,
        private val missionRequest : RequestMission) {

    suspend fun call(dataEntity: DataEntity?): Result<MissionResponse> {
        val entity = RemoteResultHelper.awaitResult(dataEntity)
            ?: LocalPreferences(api.context, LocalPrefsStore(api.context, "callenia.sharedPreferencesCache"))
        val localPreferences = entity as LocalPreferences
        // For example, with isUseTestServer true and isUseTestAWSServer false, the stg host is
        // chosen and the ticketIssue path is appended to it.
        val baseUrl = if (localPreferences.isUseTestServer()) {
            if (localPreferences.isUseTestAWSServer()) "https://aws.api.rewardapp.example" else "https://stg.api.rewardapp.example"
        } else {
            "https://api.rewardapp.example"
        }
        return HttpApiClient.post(api.context, baseUrl + "/api/v2/member/mission/ticketIssue", missionRequest, MissionResponse::class.java)
    }

}
