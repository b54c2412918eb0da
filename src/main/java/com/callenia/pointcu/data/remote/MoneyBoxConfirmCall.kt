/*
 * Posts the RequestMoneyBoxConfirm given at construction to the moneybox confirm endpoint and
 * returns a MoneyBoxConfirmResponse. The entity is awaited first, falling back to LocalPreferences
 * over the shared cache store, because its flags decide the host.
 */
package com.callenia.pointcu.data.remote

import com.callenia.pointcu.data.Result
import com.callenia.pointcu.data.DataEntity
import com.callenia.pointcu.data.local.LocalPreferences
import com.callenia.pointcu.data.local.LocalPrefsStore
import com.callenia.pointcu.data.model.RequestData.RequestMoneyBoxConfirm
import com.callenia.pointcu.data.model.home.MoneyBoxConfirmResponse

class MoneyBoxConfirmCall(
        private val api: RemoteDataSource,
        private val moneyBoxConfirmRequest: RequestMoneyBoxConfirm) {

    suspend fun call(dataEntity: DataEntity?): Result<MoneyBoxConfirmResponse> {
        val entity = RemoteResultHelper.awaitResult(dataEntity)
            ?: LocalPreferences(api.context, LocalPrefsStore(api.context, "callenia.sharedPreferencesCache"))
        val localPreferences = entity as LocalPreferences
        // The AWS flag matters only when the test flag is set.
        val baseUrl = if (localPreferences.isUseTestServer()) {
            if (localPreferences.isUseTestAWSServer()) "https://aws.api.rewardapp.example" else "https://stg.api.rewardapp.example"
        } else {
            "https://api.rewardapp.example"
        }
        // The same request object is passed on each call(), so calling twice sends the same body
        // again.
        return HttpApiClient.post(api.context, baseUrl + "/api/v2/member/moneybox/confirm", moneyBoxConfirmRequest, MoneyBoxConfirmResponse::class.java)
    }

}
