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
        val hf = ownerFragment
        // Without a repository the home request is skipped silently.
        val repository = hf.repository ?: return
        try {
            // The title is set only on first load or a swipe refresh.
            if (hf.homeData == null || refreshType == HomeEvent.SWIPE) {
                hf.showHostMessage("requestHome")
            }
            val request = RequestHome()
            val context = appContext
            val response = repository.requestHome(context, request)
            hf.sendHostMessage("requestHome")
            AdLog.logDebug(hf.logTag, "requestHomeInfo() response : $response")
            if (response.result) {
                hf.homeData = response.data
                // Mediation is requested only after home data has loaded successfully.
                RequestAdsMediationJob(hf).execute()
            } else {
                hf.showError(hf.getString(R.string.callenia_text_err_net), null, "requestHome")
            }
            // These steps run even after a failed result, so they work with the home data held
            // from before.
            hf.loadStepDataOnce()
            hf.updateHomeBannerList()
            hf.initTestActions()
            RequestMoneyBox(hf).execute()
            repository.postStepList(context)
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            AdLog.logError(hf.logTag, "requestHomeInfo exception : ${e.message}")
            hf.sendHostMessage("requestHome exception")
            hf.showError(e.message, null, "requestHome")
        }
    }
}
