/*
 * Loads home data for HomeFragment and then refreshes dependent screen parts in a fixed order. The
 * loading indicator is shown only on first load or a swipe refresh, and is dismissed after the
 * response or an exception. The step data, banners, test actions, money box and step upload run
 * whether or not the response succeeded.
 */
package com.callenia.pointcu.ui.home

import android.content.Context
import com.callenia.pointcu.R
import com.callenia.pointcu.data.model.RequestData.RequestHome
import com.callenia.pointcu.ui.base.CalleNiaBaseFragment
import com.callenia.pointcu.util.AdLog
import kotlinx.coroutines.CancellationException

internal class RequestHomeInfoJob(
    private val ownerFragment: HomeFragment,
    private val refreshType: HomeEvent,
    private val appContext: Context
) {
    suspend fun execute() {
        val repository = ownerFragment.repository ?: return
        try {
            if (ownerFragment.homeData == null || refreshType == HomeEvent.SWIPE) {
                ownerFragment.showHostLoading("requestHome")
            }
            val request = RequestHome()
            val response = repository.requestHome(appContext, request)
            ownerFragment.dismissHostLoading("requestHome")
            AdLog.logDebug(ownerFragment.logTag, "requestHomeInfo() response : $response")
            if (response.result) {
                ownerFragment.homeData = response.data
                // Runs inline, so the refreshes below wait until the mediation request, or its
                // one-hour skip, has finished.
                RequestAdsMediationJob(ownerFragment).execute()
            } else {
                ownerFragment.showError(ownerFragment.getString(R.string.callenia_text_err_net), null, "requestHome")
            }
            ownerFragment.loadStepDataOnce()
            ownerFragment.updateHomeBannerList()
            ownerFragment.initTestActions()
            RequestMoneyBox(ownerFragment).execute()
            repository.postStepList(appContext)
        } catch (e: Exception) {
            // Cancellation is rethrown so the coroutine stops instead of showing an error to the
            // user.
            if (e is CancellationException) throw e
            AdLog.logError(ownerFragment.logTag, "requestHomeInfo exception : ${e.message}")
            ownerFragment.dismissHostLoading("requestHome exception")
            ownerFragment.showError(e.message, null, "requestHome")
        }
    }
}
