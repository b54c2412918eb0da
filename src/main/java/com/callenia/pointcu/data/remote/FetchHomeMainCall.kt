/*
 * Fetches home-screen point data by POSTing RequestHome to the member home endpoint, and returns
 * Result<HomeResponse>. Settings come from the awaited helper value or, if that is null, from a
 * new LocalPreferences over the shared cache store. The chosen host is logged under the
 * "rewardSDK" tag before the request is built.
 */
package com.callenia.pointcu.data.remote

import android.util.Log
import com.callenia.pointcu.data.Result
import com.callenia.pointcu.data.local.LocalPreferences
import com.callenia.pointcu.data.local.LocalPrefsStore
import com.callenia.pointcu.data.model.RequestData
import com.callenia.pointcu.data.model.home.HomeResponse

/**
 * POST:
 * 포인트 현황
 * */
class FetchHomeMainCall(
    private val provider: RemoteDataSource,
    private val request: RequestData.RequestHome
) {

    suspend fun call(): Result<HomeResponse> {

        // 세팅정보
        val setting = (RemoteResultHelper.awaitResult {
        } ?: LocalPreferences(
            provider.context,
            LocalPrefsStore(provider.context, "callenia.sharedPreferencesCache")
        )) as LocalPreferences
        // This host expression repeats the one in apiUrl below and reads the same two flags, so
        // any change to host selection must be made in both places for the log to match the real
        // request.
        Log.d("rewardSDK", "network api domain : ${setting.let {
            if (it.isUseTestServer()) {
                if (it.isUseTestAWSServer()) "https://aws.api.benefits.example" else "https://stg.api.benefits.example"
            } else {
                "https://api.benefits.example"
            }
        }}")

        // API 요청
        return HttpApiClient.post(
            context = provider.context,
            apiUrl = setting.let {
                // With the test-server flag off, the production host is used whatever the AWS flag
                // says.
                if (it.isUseTestServer()) {
                    if (it.isUseTestAWSServer()) "https://aws.api.benefits.example" else "https://stg.api.benefits.example"
                } else {
                    "https://api.benefits.example"
                }
            } + "/api/v2/member/home/main",
            body = request,
            responseClass = HomeResponse::class.java
        )
    }
}
