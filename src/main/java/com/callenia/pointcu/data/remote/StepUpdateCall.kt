/*
 * Posts one RequestStep to the step update endpoint and returns a StepResponse, the same type
 * StepUpdateListCall returns for its batch. The entity is awaited first because its
 * LocalPreferences flags choose which host receives the step data.
 */
package com.callenia.pointcu.data.remote

import com.callenia.pointcu.data.Result
import com.callenia.pointcu.data.DataEntity
import com.callenia.pointcu.data.local.LocalPreferences
import com.callenia.pointcu.data.local.LocalPrefsStore
import com.callenia.pointcu.data.model.RequestStep
import com.callenia.pointcu.data.model.StepResponse

class StepUpdateCall(
        private val api: RemoteDataSource,
        private val stepRequest: RequestStep) {

    suspend fun call(dataEntity: DataEntity?): Result<StepResponse> {
        // A null result falls back to a new LocalPreferences on the "callenia.sharedPreferencesCache"
        // store.
        val entity = RemoteResultHelper.awaitResult(dataEntity)
            ?: LocalPreferences(api.context, LocalPrefsStore(api.context, "callenia.sharedPreferencesCache"))
        // If the awaited entity is not a LocalPreferences, this cast throws ClassCastException and
        // no request is sent.
        val localPreferences = entity as LocalPreferences
        val baseUrl = if (localPreferences.isUseTestServer()) {
            if (localPreferences.isUseTestAWSServer()) "https://aws.api.rewardapp.example" else "https://stg.api.rewardapp.example"
        } else {
            "https://api.rewardapp.example"
        }
        return HttpApiClient.post(api.context, baseUrl + "/api/v2/member/step/update", stepRequest, StepResponse::class.java)
    }

}
