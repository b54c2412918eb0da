/*
 * Relays ad lifecycle events from the ad source to the owning BaseAdFragment, and each handler
 * first calls AdLog.initLogState and then logs. A normal run is onAdOpened, then onAdCompleted
 * only when the reward is earned, then onAdClosed. Opening dismisses loading, records the ad
 * priority and shows the ad view. Completion sets the owner's done flag, and closing hides the
 * view and passes that flag to the popup. On failure, loading is dismissed and the owner moves on
 * to its ad queue.
 */
package com.callenia.pointcu.ui.base

import android.util.Log
import com.callenia.pointcu.advertise.AdEventListener
import com.callenia.pointcu.advertise.BaseAd
import com.callenia.pointcu.data.Repository
import com.callenia.pointcu.util.AdLog

class AdFragmentListener(private val owner: BaseAdFragment) : AdEventListener {

    override fun onAdClosed(admobType: BaseAd) {
        AdLog.initLogState(owner.activity)
        AdLog.writeLog(Log.DEBUG, owner.logTag, ">>>>>>>>> [AdAct] onAdDismissed [${admobType.placement}], type : $admobType, earnedReward : ${owner.isAdDone()}, caller : ${owner.placement}")

        // Hides the ad view first, then shows the placement using the owner's isAdDone flag.
        owner.setAdVisible(false)

        // If the owner has no placement, no popup is shown after the ad closes.
        owner.placement?.let { placement ->
            owner.showAdPopup(owner.isAdDone(), placement)
        }
    }

    override fun onAdOpened(admobType: BaseAd) {
        AdLog.initLogState(owner.activity)
        AdLog.writeLog(Log.DEBUG, owner.logTag, ">>>>>>>>> [AdAct] onAdShowed [${admobType.placement}], type : $admobType")

        owner.dismissLoading("ready Advertise $admobType", true)

        if (owner.repository != null) {
            // The two !! operators assume that placement and currentPriority are set whenever
            // repository is, so a null in either one throws here.
            Repository.updateAdsPriority(owner.placement!!, owner.currentPriority!!)
        }

        owner.adShowing = true

        owner.setAdVisible(true)
    }

    override fun onAdCompleted(admobType: BaseAd) {
        AdLog.initLogState(owner.activity)
        AdLog.writeLog(Log.DEBUG, owner.logTag, ">>>>>>>>> [AdAct] onUserEarnedReward earned : true, [${admobType.placement}], type : $admobType")
        // The ad is marked done, so the dismiss that follows grants the reward.
        owner.markAdDone()
    }

    override fun onAdFailed(admobType: BaseAd, from: String?) {
        AdLog.initLogState(owner.activity)
        AdLog.writeLog(Log.DEBUG, owner.logTag, ">>>>>>>>> [AdAct] onLoadFail [${admobType.placement}] from $from")
        owner.dismissLoading("load fail Advertise : $admobType")
        owner.startQueueAdvertise("onLoadFail from $from")
    }
}
