package com.callenia.pointcu.ui.base

import android.util.Log
import com.callenia.pointcu.advertise.AdEventListener
import com.callenia.pointcu.advertise.BaseAd
import com.callenia.pointcu.data.Repository
import com.callenia.pointcu.util.AdLog

class AdActivityListener(@JvmField val adActivity: AdvertiseActivity) : AdEventListener {

    override fun onAdCompleted(admobType: BaseAd) {
        AdLog.initLogState(adActivity)
        AdLog.log(Log.DEBUG, adActivity.TAG, ">>>>>>>>> [AdAct] onUserEarnedReward earned : true, [${admobType.placement}], type : $admobType")
        
        adActivity.onUserEarnedReward()

        // Marked before the result check so advertise below receives isAdDone as true.
        adActivity.markAdDone()

        val placement = adActivity.placement
        // isResultReceived makes advertise run once per ad, whichever of completed or opened
        // arrives first; a null placement skips it.
        if (placement != null && !adActivity.isResultReceived) {
            adActivity.markResultReceived()
            adActivity.advertise(adActivity.isAdDone, placement)
        }
    }
    
    override fun onAdClosed(admobType: BaseAd) {
        AdLog.initLogState(adActivity)
        AdLog.log(Log.DEBUG, adActivity.TAG, ">>>>>>>>> [AdAct] onAdShowed [${admobType.placement}], type : $admobType")

        adActivity.dismissLoading("ready Advertise $admobType", immediately = true)

        // Mediation is requested only while a repository exists.
        if (adActivity.repository != null) {
            Repository.requestAdsMediationNow(adActivity.placement, adActivity.currentAd)
        }

        adActivity.markAdShowing()
        adActivity.advertiseWithoutPlacement(true)
    }
    
    override fun onAdFailed(admobType: BaseAd, reason: String) {
        AdLog.initLogState(adActivity)
        AdLog.log(Log.DEBUG, adActivity.TAG, ">>>>>>>>> [AdAct] onLoadFail [${admobType.placement}] from $reason")
        adActivity.hideLoading("load fail Advertise : $admobType")

        // After a failure, control passes to startQueue instead of reporting a result.
        adActivity.startQueue("onLoadFail from $reason")
    }
    
    override fun onAdOpened(admobType: BaseAd) {
        AdLog.initLogState(adActivity)
        AdLog.log(Log.DEBUG, adActivity.TAG, ">>>>>>>>> [AdAct] onAdDismissed [${admobType.placement}], type : $admobType, earnedReward : ${adActivity.isAdDone}, caller : ${adActivity.placement}")

        adActivity.advertiseWithoutPlacement(false)

        val placement = adActivity.placement
        // Same once-only guard as in onAdCompleted; here isAdDone may still be false.
        if (placement != null && !adActivity.isResultReceived) {
            adActivity.markResultReceived()
            adActivity.advertise(adActivity.isAdDone, placement)
        }
    }
}
