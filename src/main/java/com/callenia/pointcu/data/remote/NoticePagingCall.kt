/*
 * Requests a page of notices by passing the RequestNotice given at construction as the body of
 * HttpApiClient.getWithBody on the notice pagingList endpoint. The host comes from the awaited
 * LocalPreferences, so the same request can reach production or a test server depending on the
 * stored flags.
 */
package com.callenia.pointcu.data.remote

import com.callenia.pointcu.data.Result
import com.callenia.pointcu.data.DataEntity
import com.callenia.pointcu.data.local.LocalPreferences
import com.callenia.pointcu.data.local.LocalPrefsStore
import com.callenia.pointcu.data.model.RequestData.RequestNotice
import com.callenia.pointcu.data.model.notice.NoticeResponse

class NoticePagingCall(
        private val api: RemoteDataSource,
        private val noticeRequest: RequestNotice) {

    suspend fun call(dataEntity: DataEntity?): Result<NoticeResponse> {
        val entity = RemoteResultHelper.awaitResult(dataEntity)
            ?: LocalPreferences(api.context, LocalPrefsStore(api.context, "callenia.sharedPreferencesCache"))
        val localPreferences = entity as LocalPreferences
        val baseUrl = if (localPreferences.isUseTestServer()) {
            if (localPreferences.isUseTestAWSServer()) "https://aws.api.rewardapp.example" else "https://stg.api.rewardapp.example"
        } else {
            "https://api.rewardapp.example"
        }
        // The paging values live only in noticeRequest, and the URL itself carries no page number.
        return HttpApiClient.getWithBody(api.context, baseUrl + "/api/v2/member/notice/pagingList", noticeRequest, NoticeResponse::class.java)
    }

}
