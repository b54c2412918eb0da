/*
 * Reads the member's point summary with HttpApiClient.get on the mypage myPoint summary path,
 * after choosing the production, stg or aws host from the resolved LocalPreferences.
 */
package com.callenia.pointcu.data.remote

import com.callenia.pointcu.data.Result
import com.callenia.pointcu.data.DataEntity
import com.callenia.pointcu.data.local.LocalPreferences
import com.callenia.pointcu.data.local.LocalPrefsStore
import com.callenia.pointcu.data.model.point.PointResponse

class PointSummaryCall(private val api: RemoteDataSource) {

    suspend fun call(dataEntity: DataEntity?): Result<PointResponse> {
        val entity = RemoteResultHelper.awaitResult(dataEntity)
            ?: LocalPreferences(api.context, LocalPrefsStore(api.context, "callenia.sharedPreferencesCache"))
        val localPreferences = entity as LocalPreferences
        // For example, a false test flag means the production host even when the AWS flag is true,
        // because the AWS flag is checked only inside the test branch.
        val baseUrl = if (localPreferences.isUseTestServer()) {
            if (localPreferences.isUseTestAWSServer()) "https://aws.api.rewardapp.example" else "https://stg.api.rewardapp.example"
        } else {
            "https://api.rewardapp.example"
        }
        return HttpApiClient.get(api.context, baseUrl + "/api/v2/member/mypage/myPoint/summary", PointResponse::class.java)
    }

}
