/*
 * Fetches the notice popup list through HttpApiClient.getWithBody with no body and returns a
 * NoticePopupResponse. The host is picked from the LocalPreferences flags.
 */
package com.callenia.pointcu.data.remote

import com.callenia.pointcu.data.Result
import com.callenia.pointcu.data.DataEntity
import com.callenia.pointcu.data.local.LocalPreferences
import com.callenia.pointcu.data.local.LocalPrefsStore
import com.callenia.pointcu.data.model.notice.NoticePopupResponse

class NoticePopupCall(private val api: RemoteDataSource) {

    suspend fun call(dataEntity: DataEntity?): Result<NoticePopupResponse> {
        // When awaitResult yields null, the fallback LocalPreferences is built fresh on each call
        // from the "callenia.sharedPreferencesCache" store and is not kept in this class.
        val entity = RemoteResultHelper.awaitResult(dataEntity)
            ?: LocalPreferences(api.context, LocalPrefsStore(api.context, "callenia.sharedPreferencesCache"))
        val localPreferences = entity as LocalPreferences
        val baseUrl = if (localPreferences.isUseTestServer()) {
            if (localPreferences.isUseTestAWSServer()) "https://aws.api.rewardapp.example" else "https://stg.api.rewardapp.example"
        } else {
            "https://api.rewardapp.example"
        }
        return HttpApiClient.getWithBody(api.context, baseUrl + "/api/v2/member/popup/noticePopupList", null, NoticePopupResponse::class.java)
    }

}
