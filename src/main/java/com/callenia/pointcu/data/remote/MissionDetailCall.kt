/*
 * Fetches mission detail with a plain HttpApiClient.get, after picking the production, stg or aws
 * host from the LocalPreferences flags.
 */
package com.callenia.pointcu.data.remote

import com.callenia.pointcu.data.Result
import com.callenia.pointcu.data.DataEntity
import com.callenia.pointcu.data.local.LocalPreferences
import com.callenia.pointcu.data.local.LocalPrefsStore
import com.callenia.pointcu.data.model.home.MissionResponse

class MissionDetailCall(private val api: RemoteDataSource) {

    suspend fun call(dataEntity: DataEntity?): Result<MissionResponse> {
        // The host flags are read only after awaitResult returns. A null result builds a new
        // LocalPreferences over the shared cache store.
        val entity = RemoteResultHelper.awaitResult(dataEntity)
            ?: LocalPreferences(api.context, LocalPrefsStore(api.context, "callenia.sharedPreferencesCache"))
        val localPreferences = entity as LocalPreferences
        val baseUrl = if (localPreferences.isUseTestServer()) {
            if (localPreferences.isUseTestAWSServer()) "https://aws.api.rewardapp.example" else "https://stg.api.rewardapp.example"
        } else {
            "https://api.rewardapp.example"
        }
        // No request body is sent.
        return HttpApiClient.get(api.context, baseUrl + "/api/v2/member/mission/detail", MissionResponse::class.java)
    }
}
