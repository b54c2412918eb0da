/*
 * Requests one benefit's detail by sending RequestBenefitInfo as the body of a GET through
 * HttpApiClient.getWithBody, and returns the reply parsed as Result<GameResponse>. call first gets
 * its settings: the awaited helper value, or, when that is null, a LocalPreferences built over the
 * "callenia.sharedPreferencesCache" store. Their flags pick the host that the fixed path is
 * appended to.
 */
package com.callenia.pointcu.data.remote

import com.callenia.pointcu.data.Result
import com.callenia.pointcu.data.local.LocalPreferences
import com.callenia.pointcu.data.local.LocalPrefsStore
import com.callenia.pointcu.data.model.RequestData
import com.callenia.pointcu.data.model.event.GameResponse

/**
 * POST:
 * 게임 불러오기
 * */
class FetchBenefitDetailCall(
    private val provider: RemoteDataSource,
    private val request: RequestData.RequestBenefitInfo
) {
    suspend fun call(): Result<GameResponse> {

        // 세팅정보
        val setting = (RemoteResultHelper.awaitResult {
        } ?: LocalPreferences(
            provider.context,
            LocalPrefsStore(provider.context, "callenia.sharedPreferencesCache")
        )) as LocalPreferences


        // API 요청
        return HttpApiClient.getWithBody(
            context = provider.context,
            apiUrl = setting.let {
                // The production host is used unless the test-server flag is set; only then does
                // the AWS flag choose between the two test hosts.
                if (it.isUseTestServer()) {
                    if (it.isUseTestAWSServer()) "https://aws.api.benefits.example" else "https://stg.api.benefits.example"
                } else {
                    "https://api.benefits.example"
                }
            } + "/api/v2/member/benefit/detail",
            body = request,
            responseClass = GameResponse::class.java
        )
    }
}
