/*
 * Posts the login request given at construction to the user auth login endpoint. The host comes
 * from the LocalPreferences flags, read from the awaited DataEntity or from a fresh preferences
 * store.
 */
package com.callenia.pointcu.data.remote

import com.callenia.pointcu.data.Result
import com.callenia.pointcu.data.DataEntity
import com.callenia.pointcu.data.local.LocalPreferences
import com.callenia.pointcu.data.local.LocalPrefsStore
import com.callenia.pointcu.data.model.RequestData.RequestLogin
import com.callenia.pointcu.data.model.home.LoginResponse

class LoginCall(
        private val api: RemoteDataSource,
        private val loginRequest: RequestLogin) {

    suspend fun call(dataEntity: DataEntity?): Result<LoginResponse> {
        val entity = RemoteResultHelper.awaitResult(dataEntity)
            ?: LocalPreferences(api.context, LocalPrefsStore(api.context, "callenia.sharedPreferencesCache"))
        val localPreferences = entity as LocalPreferences
        // The host is chosen in three cases. With the test flag off, the production host is used
        // whatever the AWS flag says. With the test flag on and the AWS flag on, the aws host is
        // used. With the test flag on and the AWS flag off, the stg host is used.
        val baseUrl = if (localPreferences.isUseTestServer()) {
            if (localPreferences.isUseTestAWSServer()) "https://aws.api.rewardapp.example" else "https://stg.api.rewardapp.example"
        } else {
            "https://api.rewardapp.example"
        }
        return HttpApiClient.post(
            api.context,
            baseUrl + "/api/v2/user/auth/login",
            loginRequest,
            LoginResponse::class.java
        )
    }

}
