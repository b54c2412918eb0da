/*
 * Wraps a mediation-list call in a suspend function that runs its call() on Dispatchers.IO and
 * returns whatever call() returns.
 */
package com.callenia.pointcu.data

import com.callenia.pointcu.data.remote.FetchMediationListCall
import com.callenia.pointcu.data.remote.RemoteDataSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object RemoteFetcher {
    suspend fun fetchFromRemote(remote: RemoteDataSource, isMember: Boolean) =
        withContext(Dispatchers.IO) { FetchMediationListCall(remote, null, isMember).call() }
}
