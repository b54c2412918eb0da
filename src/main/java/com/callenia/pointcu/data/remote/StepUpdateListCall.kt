/*
 * Sends a RequestStepList to the step updateList endpoint through HttpApiClient.sendWithHeaders
 * rather than post. The host is chosen from the test and AWS flags of the awaited
 * LocalPreferences.
 */
package com.callenia.pointcu.data.remote

import com.callenia.pointcu.data.Result
import com.callenia.pointcu.data.DataEntity
import com.callenia.pointcu.data.local.LocalPreferences
import com.callenia.pointcu.data.local.LocalPrefsStore
import com.callenia.pointcu.data.model.RequestStepList
import com.callenia.pointcu.data.model.StepResponse

class StepUpdateListCall(
        private val api: RemoteDataSource,
        private val stepListRequest: RequestStepList) {

    suspend fun call(dataEntity: DataEntity?): Result<StepResponse> {
        // The fallback preferences object is created only when awaitResult returns null.
        val entity = RemoteResultHelper.awaitResult(dataEntity)
            ?: LocalPreferences(api.context, LocalPrefsStore(api.context, "callenia.sharedPreferencesCache"))
        val localPreferences = entity as LocalPreferences
        val baseUrl = if (localPreferences.isUseTestServer()) {
            if (localPreferences.isUseTestAWSServer()) "https://aws.api.rewardapp.example" else "https://stg.api.rewardapp.example"
        } else {
            "https://api.rewardapp.example"
        }
        // Unlike the post and get calls in the other classes, sendWithHeaders is given no response
        // class argument here.
        return HttpApiClient.sendWithHeaders(api.context, baseUrl + "/api/v2/member/step/updateList", stepListRequest)
    }

}
