@file:JvmName("RemoteFetcher")

package com.callenia.pointcu.data

import com.callenia.pointcu.data.remote.RemoteDataSource
import com.callenia.pointcu.data.remote.fetchMediationListCall
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs the remote call on Dispatchers.IO instead of the caller's thread.
 */
suspend fun fetchFromRemote(remote: RemoteDataSource, trigger: Boolean) =
    withContext(Dispatchers.IO) { fetchMediationListCall(remote, null, trigger) }
