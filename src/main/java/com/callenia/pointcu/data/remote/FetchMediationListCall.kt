/*
 * Fetches the mediation ad list as a plain GET with no body, and returns Result<AdConfig>.
 * isMember picks between the member and user list paths. forceDefault and the stored test-server
 * flags together pick the host. Settings come from the awaited helper value or from a
 * LocalPreferences over the shared cache store.
 */
package com.callenia.pointcu.data.remote

import com.callenia.pointcu.data.Result
import com.callenia.pointcu.data.local.LocalPreferences
import com.callenia.pointcu.data.local.LocalPrefsStore
import com.callenia.pointcu.data.model.AdConfig

/**
 * GET:
 * 중개사 광고 리스트
 * */
class FetchMediationListCall(
    private val provider: RemoteDataSource,
    private val forceDefault :Boolean?,
    private val isMember : Boolean
){
    suspend fun call(): Result<AdConfig> {
        // 세팅정보
        val setting = (RemoteResultHelper.awaitResult {
        } ?: LocalPreferences(
            provider.context,
            LocalPrefsStore(provider.context, "callenia.sharedPreferencesCache")
        )) as LocalPreferences


        // API 요청
        return HttpApiClient.get(
            context = provider.context,
            apiUrl = if (isMember) {
                setting.let {
                    // Unlike the other calls, forceDefault == true sends the request to a test
                    // host even when the test-server flag is off; null and false both keep the
                    // normal choice. Example: with the test flag off, forceDefault true and the
                    // AWS flag false, the stg host is used.
                    if (!it.isUseTestServer() && forceDefault != true) {
                        "https://api.benefits.example"
                    } else {
                        if (it.isUseTestAWSServer()) "https://aws.api.benefits.example" else "https://stg.api.benefits.example"
                    }
                }+ "/api/v2/member/advertisement/mediation/list"
            }else{
                setting.let {
                    // The host rule is the same as in the member branch; only the path prefix
                    // differs, using user instead of member.
                    if (!it.isUseTestServer() && forceDefault != true) {
                        "https://api.benefits.example"
                    } else {
                        if (it.isUseTestAWSServer()) "https://aws.api.benefits.example" else "https://stg.api.benefits.example"
                    }
                }+ "/api/v2/user/advertisement/mediation/list"
            },
            responseClass = AdConfig::class.java
        )
    }
}
