/*
 * Passes each ad's callbacks on to the manager's own listener, using manager.adShown as one shared
 * flag so that open and close reach that listener once per showing. An open sets the flag and a
 * close clears it. Completion always passes through, and failures are dropped while the flag is
 * set.
 */
package com.callenia.pointcu.advertise

import com.callenia.pointcu.util.AdLog

internal class AdMobManagerListener(private val manager: AdMobManager) : BaseAdListener {

    override fun onAdClosed(admobType: BaseAd) {
        AdLog.logInfo(
            manager.tag,
            "[ADS] [MNG] onAdDismissedFullScreenContent caller : $admobType, isShow : ${manager.adShown}"
        )
        // A close with no open before it, or a second close, is only logged because the flag is
        // already false.
        if (manager.adShown) {
            manager.adShown = false
            manager.listener?.onAdClosed(admobType)
        }
    }

    override fun onAdOpened(admobType: BaseAd) {
        AdLog.logInfo(
            manager.tag,
            "[ADS] [MNG] onAdShowedFullScreenContent caller : $admobType, isShow : ${manager.adShown}"
        )
        if (!manager.adShown) {
            manager.adShown = true
            manager.listener?.onAdOpened(admobType)
        }
    }

    override fun onAdCompleted(admobType: BaseAd) {
        AdLog.logInfo(manager.tag, "[ADS] [MNG] onUserEarnedReward earned : true, caller : $admobType, isShow : ${manager.adShown}")
        manager.listener?.onAdCompleted(admobType)
    }

    override fun onAdFailed(admobType: BaseAd, message: String?) {
        AdLog.logWarn(
            manager.tag,
            "[ADS] [MNG] onLoadFailed [${admobType.placement}], type : $admobType, isShow : ${manager.adShown}"
        )
        // While adShown is true, a failure is logged but not forwarded, so an ad that has opened
        // is not also reported as failed.
        if (!manager.adShown) {
            manager.listener?.onAdFailed(admobType, message)
        }
    }
}
