package com.callenia.pointcu.ui.base

import com.callenia.pointcu.advertise.AdEventListener
import com.callenia.pointcu.advertise.BaseAd
import com.callenia.pointcu.data.Repository
import com.callenia.pointcu.util.AdLog

/**
 * Forwards ad lifecycle events to the owning fragment.
 */
class AdEventHandler(private val owner: BaseAdFragment) : AdEventListener {

    override fun onAdOpened(admobType: BaseAd) {
        AdLog.logActivity(owner.activity)
        AdLog.log(3, owner.TAG, ">>>>>>>>> [AdAct] onAdDismissed [${admobType.placement}], type : $admobType, earnedReward : ${owner.isAdClosed}, caller : ${owner.placement}")

        // Hides the ad view first, then shows the placement using the owner's isAdClosed flag.
        owner.applyAdVisible(false)

        // Nothing follows when the owner has no placement.
        owner.placement?.let { placement ->
            owner.showAdForPlacement(owner.isAdClosed, placement)
        }
    }

    override fun onAdClosed(admobType: BaseAd) {
        AdLog.logActivity(owner.activity)
        AdLog.log(3, owner.TAG, ">>>>>>>>> [AdAct] onAdShowed [${admobType.placement}], type : $admobType")

        owner.dismissLoading("ready Advertise $admobType", true)

        // Priority is stored only when the owner holds a repository.
        if (owner.repository != null) {
            Repository.updateAdsPriority(owner.placement, owner.currentPriority)
        }

        owner.markAdShowing()

        owner.applyAdVisible(true)
    }

    override fun onAdCompleted(admobType: BaseAd) {
        AdLog.logActivity(owner.activity)
        AdLog.log(3, owner.TAG, ">>>>>>>>> [AdAct] onUserEarnedReward earned : true, [${admobType.placement}], type : $admobType")
        // The reward is granted before the ad is marked closed.
        owner.onUserEarnedReward()
        owner.markAdClosed()
    }

    override fun onAdFailed(admobType: BaseAd, from: String?) {
        AdLog.logActivity(owner.activity)
        AdLog.log(3, owner.TAG, ">>>>>>>>> [AdAct] onLoadFail [${admobType.placement}] from $from")
        owner.dismissLoadingDefault("load fail Advertise : $admobType")
        // Loading is dismissed first, then the queue restarts, tagged with the failure source.
        owner.startAdvertiseQueue("onLoadFail from $from")
    }
}
