/*
 * Requests ad mediation settings at most once per hour and hands a successful response to the
 * hosting AdvertiseActivity. It returns quietly when the fragment has no repository, when the hour
 * has not passed, or when the request yields null. Exceptions are logged, not rethrown.
 */
package com.callenia.pointcu.ui.home

import com.callenia.pointcu.data.Repository
import com.callenia.pointcu.data.remote.longLog
import com.callenia.pointcu.ui.base.AdvertiseActivity
import com.callenia.pointcu.util.AdLog

internal class RequestAdsMediationJob(private val homeFragment: HomeFragment) {
    suspend fun execute() {
        val repository = homeFragment.repository ?: return
        try {
            // Skip when the last request was less than an hour ago
            if (System.currentTimeMillis() - Repository.getAdsMediationLastRequest() < 3600000L) {
                AdLog.logWarn(homeFragment.logTag, "requestAdsMediation() rest time")
                return
            }
            val response = Repository.requestAdsMediationNow(repository) ?: return
            if (response.result) {
                "[ADS] requestAdsMediation response : $response".longLog()
                // The nullable cast lets a detached fragment skip mediation, while a non-null
                // activity of another type throws and is logged by the catch below.
                val activity = homeFragment.activity as AdvertiseActivity?
                activity?.requestMediation(response)
            }
        } catch (e: Exception) {
            AdLog.logError(homeFragment.logTag, "requestAdsMediation exception : ${e.message}")
        }
    }
}
