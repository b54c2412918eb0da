/*
 * Calls HttpApiClient.getWithBody on the URL given at construction with a null body and returns
 * its Result typed as NasGameResponse.
 */
package com.callenia.pointcu.data.remote

import com.callenia.pointcu.data.Result
import com.callenia.pointcu.data.model.event.NasGameResponse

class EventCall(
        private val api: RemoteDataSource,
        private val url: String) {

    suspend fun call(): Result<NasGameResponse> {
        return HttpApiClient.getWithBody(api.context, url, null, NasGameResponse::class.java)
    }

}
