/*
 * Asks the repository for ads mediation and passes the response's result to onResult. It returns
 * without calling onResult when there is no repository, when under an hour (3,600,000 ms) has
 * passed since the stored last-request time, or on any exception, which is logged.
 */
package com.callenia.pointcu

import com.callenia.pointcu.data.Repository
import com.callenia.pointcu.data.remote.longLog
import com.callenia.pointcu.util.AdLog

suspend fun CalleNiaManager.Companion.requestAdsMediation(onResult: (Boolean) -> Unit) {
    val repository = this.getRepository() ?: return
    try {
        // 마지막 요청 후 1시간이 지나지 않았으면 요청하지 않음
        if (System.currentTimeMillis() - Repository.getAdsMediationLastRequest() < (60 * 60 * 1000)) {
            AdLog.logWarn("CalleNiaManager", "requestAdsMediation() rest time")
            return
        }
        val response = repository.requestAdsMediation(false)
        "[ADS] requestAdsMediation response : $response".longLog()
        onResult.invoke(response.result)
    } catch (e: Exception) {
        AdLog.logError("CalleNiaManager", "requestAdsMediation exception : ${e.message}")
    }
}
