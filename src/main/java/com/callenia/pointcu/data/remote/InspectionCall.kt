/*
 * Gets a LocalPreferences from the awaited DataEntity, or builds one over the
 * "callenia.sharedPreferencesCache" store when none is returned. Its two server flags pick a host,
 * and the home inspection endpoint on that host is then requested through
 * HttpApiClient.getWithBody.
 */
package com.callenia.pointcu.data.remote

import com.callenia.pointcu.data.Result
import com.callenia.pointcu.data.DataEntity
import com.callenia.pointcu.data.local.LocalPreferences
import com.callenia.pointcu.data.local.LocalPrefsStore
import com.callenia.pointcu.data.model.RequestData.RequestInspection
import com.callenia.pointcu.data.model.common.InspectionResponse

class InspectionCall(private val api: RemoteDataSource) {

    suspend fun call(dataEntity: DataEntity?): Result<InspectionResponse> {
        val entity = RemoteResultHelper.awaitResult(dataEntity)
            ?: LocalPreferences(api.context, LocalPrefsStore(api.context, "callenia.sharedPreferencesCache"))
        // If the awaited entity is some other DataEntity type, this cast throws
        // ClassCastException.
        val localPreferences = entity as LocalPreferences
        val baseUrl = if (localPreferences.isUseTestServer()) {
            if (localPreferences.isUseTestAWSServer()) "https://aws.api.rewardapp.example" else "https://stg.api.rewardapp.example"
        } else {
            "https://api.rewardapp.example"
        }
        // A new default RequestInspection is sent on each call, and nothing from the preferences
        // goes into it.
        val request = RequestInspection()
        return HttpApiClient.getWithBody(api.context, baseUrl + "/api/v2/member/home/inspection", request, InspectionResponse::class.java)
    }
}
