/*
 * Receives native banner ad events from the SSP SDK for the scratch lottery fragment. Each
 * callback only writes a log line under the fragment's logTag, marked with the placement, and
 * changes no state.
 */
package com.callenia.pointcu.ui.event.game

import com.igaworks.ssp.SSPErrorCode
import com.igaworks.ssp.part.nativead.listener.INativeAdEventCallbackListener
import com.callenia.pointcu.util.AdLog

class ScratchLotteryBannerAdListener(private val parent: ScratchLotteryFragment, private val placement: String?) : INativeAdEventCallbackListener {

    override fun onNativeAdLoadSuccess() {
        AdLog.logInfo(parent.logTag, "[ADS] [BANNER] [$placement] onNativeAdLoadSuccess()")
    }

    override fun onNativeAdLoadFailed(error: SSPErrorCode?) {
        // If error is null, the safe calls keep this from throwing and the line logs "null /
        // null".
        AdLog.logError(parent.logTag, "[ADS] [BANNER] [$placement] onNativeAdLoadFailed() : ${error?.errorCode} / ${error?.errorMessage}")
    }

    override fun onImpression() {
        AdLog.logInfo(parent.logTag, "[ADS] [BANNER] [$placement] onImpression()")
    }

    override fun onClicked() {
        AdLog.logInfo(parent.logTag, "[ADS] [BANNER] [$placement] onClicked()")
    }

    override fun onAdHidden() {
        AdLog.logInfo(parent.logTag, "[ADS] [BANNER] [$placement] onAdHidden()")
    }
}
