/*
 * Reads the money box detail by calling HttpApiClient.getWithBody with a null body and returns a
 * MoneyBoxResponse. The host is chosen from the test and AWS flags of the resolved
 * LocalPreferences.
 */
package com.callenia.pointcu.data.remote

import com.callenia.pointcu.data.Result
import com.callenia.pointcu.data.DataEntity
import com.callenia.pointcu.data.local.LocalPreferences
import com.callenia.pointcu.data.local.LocalPrefsStore
import com.callenia.pointcu.data.model.home.MoneyBoxResponse

class MoneyBoxDetailCall(private val api: RemoteDataSource) {

    suspend fun call(dataEntity: DataEntity?): Result<MoneyBoxResponse> {
        val entity = RemoteResultHelper.awaitResult(dataEntity)
            ?: LocalPreferences(api.context, LocalPrefsStore(api.context, "callenia.sharedPreferencesCache"))
        val localPreferences = entity as LocalPreferences
        val baseUrl = if (localPreferences.isUseTestServer()) {
            if (localPreferences.isUseTestAWSServer()) "https://aws.api.rewardapp.example" else "https://stg.api.rewardapp.example"
        } else {
            "https://api.rewardapp.example"
        }
        // Passes null as the body argument, unlike NoticePagingCall, which passes its request. The
        // path carries no query parameters.
        return HttpApiClient.getWithBody(api.context, baseUrl + "/api/v2/member/moneybox/detail", null, MoneyBoxResponse::class.java)
    }
}
