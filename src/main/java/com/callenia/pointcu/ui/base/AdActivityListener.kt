/*
 * Turns ad lifecycle events into updates on an AdvertiseActivity, and logs each event first. When
 * an ad opens, the listener dismisses the loading dialog, stores the shown priority, sets
 * adShowing and reports true through notifyAdResult. When an ad fails, it dismisses loading and
 * lets startQueueAdvertise continue with the failure reason. Completion marks the ad done, and
 * completion or close then hands the final result to showAd.
 */
package com.callenia.pointcu.ui.base

import android.util.Log
import com.callenia.pointcu.advertise.AdEventListener
import com.callenia.pointcu.advertise.BaseAd
import com.callenia.pointcu.data.Repository
import com.callenia.pointcu.util.AdLog

class AdActivityListener(@JvmField val adActivity: AdvertiseActivity) : AdEventListener {

    override fun onAdCompleted(admobType: BaseAd) {
        AdLog.initLogState(adActivity)
        AdLog.writeLog(Log.DEBUG, adActivity.tag, ">>>>>>>>> [AdAct] onUserEarnedReward earned : true, [${admobType.placement}], type : $admobType")
        
        // Marked before the result check so showAd below receives isAdDone as true.
        adActivity.markAdDone()

        val placement = adActivity.placement
        // resultReceived makes showAd run once per ad, whichever of completed or closed
        // arrives first; a null placement skips it.
        if (placement != null && !adActivity.resultReceived) {
            adActivity.resultReceived = true
            adActivity.showAd(adActivity.isAdDone(), placement)
        }
    }
    
    override fun onAdOpened(admobType: BaseAd) {
        AdLog.initLogState(adActivity)
        AdLog.writeLog(Log.DEBUG, adActivity.tag, ">>>>>>>>> [AdAct] onAdShowed [${admobType.placement}], type : $admobType")

        adActivity.dismissLoading("ready Advertise $admobType", true)

        // The shown priority is stored only while a placement and a priority exist.
        if (adActivity.placement != null && adActivity.currentAd != null) {
            Repository.updateAdsPriority(adActivity.placement!!, adActivity.currentAd!!)
        }

        adActivity.adShowing = true
        adActivity.notifyAdResult(true)
    }
    
    override fun onAdFailed(admobType: BaseAd, reason: String?) {
        AdLog.initLogState(adActivity)
        AdLog.writeLog(Log.DEBUG, adActivity.tag, ">>>>>>>>> [AdAct] onLoadFail [${admobType.placement}] from $reason")
        adActivity.dismissLoading("load fail Advertise : $admobType")

        // Loading is dismissed before this call, and the failure reason is carried into its label.
        adActivity.startQueueAdvertise("onLoadFail from $reason")
    }
    
    override fun onAdClosed(admobType: BaseAd) {
        AdLog.initLogState(adActivity)
        AdLog.writeLog(Log.DEBUG, adActivity.tag, ">>>>>>>>> [AdAct] onAdDismissed [${admobType.placement}], type : $admobType, earnedReward : ${adActivity.isAdDone()}, caller : ${adActivity.placement}")

        // A close reports false, the opposite of the true sent when the ad opened.
        adActivity.notifyAdResult(false)

        val placement = adActivity.placement
        // If completion already delivered the result, resultReceived is set and this is skipped;
        // otherwise showAd gets whatever isAdDone() holds at close time.
        if (placement != null && !adActivity.resultReceived) {
            adActivity.resultReceived = true
            adActivity.showAd(adActivity.isAdDone(), placement)
        }
    }
}
