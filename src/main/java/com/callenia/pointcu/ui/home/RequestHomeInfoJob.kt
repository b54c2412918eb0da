package com.callenia.pointcu.ui.home

import android.content.Context
import com.callenia.pointcu.R
import com.callenia.pointcu.data.model.RequestData.RequestHome
import com.callenia.pointcu.ui.base.CalleNiaBaseFragment
import com.callenia.pointcu.util.AdLog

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
                HomeFragment.setTitleText(hf, "requestHome")
            }
            val request = RequestHome()
            val context = appContext
            val response = repository.requestHome2(context, request)
            CalleNiaBaseFragment.sendHostMessage(hf, "requestHome")
            AdLog.logDebug(hf.logTag, "requestHomeInfo() response : $response")
            if (response.result) {
                hf.setHomeData(response.data)
                // Mediation is requested only after home data has loaded successfully.
                HomeFragment.requestAdsMediation3(hf)
            } else {
                CalleNiaBaseFragment.showErrorWithDefaults(hf, hf.getString(R.string.callenia_text_err_net), null, "requestHome", 2)
            }
            // These steps run even after a failed result, so they work with the home data held
            // from before.
            HomeFragment.loadStepDataOnce(hf)
            HomeFragment.updateHomeBannerList2(hf)
            HomeFragment.onTestStepsInit(hf)
            HomeFragment.updateMoneyBoxState(hf)
            repository.postStepList2(context)
        } catch (e: Exception) {
            AdLog.logError(hf.logTag, "requestHomeInfo exception : ${e.message}")
            CalleNiaBaseFragment.sendHostMessage(hf, "requestHome exception")
            CalleNiaBaseFragment.showErrorWithDefaults(hf, e.message, null, "requestHome", 2)
        }
    }
}
