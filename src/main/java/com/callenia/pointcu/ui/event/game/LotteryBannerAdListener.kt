/*
 * Writes each native banner ad event for one named ad under the LotteryFragment's log tag. Load
 * failures go to the error level and the other events to the info level. No callback changes
 * fragment state.
 */
package com.callenia.pointcu.ui.event.game

import com.igaworks.ssp.SSPErrorCode
import com.igaworks.ssp.part.nativead.listener.INativeAdEventCallbackListener
import com.callenia.pointcu.util.AdLog

class LotteryBannerAdListener(
    private val fragment: LotteryFragment,
    private val adName: String
) : INativeAdEventCallbackListener {

    override fun onNativeAdLoadSuccess() {
        AdLog.logInfo(fragment.logTag, "[ADS] [BANNER] [$adName] onNativeAdLoadSuccess()")
    }

    override fun onNativeAdLoadFailed(error: SSPErrorCode?) {
        // A null error prints "null / null" in place of the code and message.
        AdLog.logError(fragment.logTag, "[ADS] [BANNER] [$adName] onNativeAdLoadFailed() : ${error?.getErrorCode()} / ${error?.getErrorMessage()}")
    }

    override fun onImpression() {
        AdLog.logInfo(fragment.logTag, "[ADS] [BANNER] [$adName] onImpression()")
    }

    override fun onClicked() {
        AdLog.logInfo(fragment.logTag, "[ADS] [BANNER] [$adName] onClicked()")
    }

    override fun onAdHidden() {
        AdLog.logInfo(fragment.logTag, "[ADS] [BANNER] [$adName] onAdHidden()")
    }

}
