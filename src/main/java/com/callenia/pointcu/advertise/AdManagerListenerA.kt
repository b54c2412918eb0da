package com.callenia.pointcu.advertise

import com.callenia.pointcu.util.AdLog

/**
 * Relays ad events to the manager's listener. The shown flag ensures each open/close transition is
 * forwarded only once.
 */
internal class AdManagerListenerA(private val manager: AdMobManager) : AdEventHandler2 {

    override fun onAdClosed(admobType: BaseAd) {
        AdLog.logInfo(
            manager.TAG,
            "[ADS] [MNG] onAdDismissedFullScreenContent caller : $admobType, isShow : ${manager.isAdShown()}"
        )
        // Repeated close events are ignored until an open sets the flag again.
        if (manager.isAdShown()) {
            manager.setAdShown(false)
            manager.listener?.onAdOpened(admobType)
        }
    }

    override fun onAdOpened(admobType: BaseAd) {
        AdLog.logInfo(
            manager.TAG,
            "[ADS] [MNG] onAdShowedFullScreenContent caller : $admobType, isShow : ${manager.isAdShown()}"
        )
        if (!manager.isAdShown()) {
            manager.setAdShown(true)
            manager.listener?.onAdClosed(admobType)
        }
    }

    override fun onAdCompleted(admobType: BaseAd) {
        AdLog.logInfo(manager.TAG, "[ADS] [MNG] onUserEarnedReward earned : true, caller : $admobType, isShow : ${manager.isAdShown()}")
        manager.listener?.onAdCompleted(admobType)
    }

    override fun onAdFailed(admobType: BaseAd, message: String?) {
        AdLog.logWarn(
            manager.TAG,
            "[ADS] [MNG] onLoadFailed [${admobType.placement}], type : $admobType, isShow : ${manager.isAdShown()}"
        )
        // Failures are dropped while an ad is marked as shown.
        if (!manager.isAdShown()) {
            manager.listener?.onAdFailed(admobType, message)
        }
    }
}
