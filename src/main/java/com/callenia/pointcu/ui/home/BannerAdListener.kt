/*
 * Receives native banner ad events from the AdPopcorn SSP SDK for LotteryHomeFragment and only
 * logs them, each tagged with the fragment's log tag and the placement id, without changing any
 * state.
 */
package com.callenia.pointcu.ui.home

import com.callenia.pointcu.util.AdLog
import com.igaworks.ssp.SSPErrorCode
import com.igaworks.ssp.part.nativead.listener.INativeAdEventCallbackListener

/**
 * placementId is nullable because loadNativeBanner may not resolve one, and a null value is logged
 * as "null" inside the brackets.
 */
class BannerAdListener(private val fragment: LotteryHomeFragment, private val placementId: String?) : INativeAdEventCallbackListener {
    override fun onNativeAdLoadSuccess() {
        AdLog.logInfo(fragment.logTag, "[ADS] [BANNER] [$placementId] onNativeAdLoadSuccess()")
    }
    /**
     * The SDK may pass no error object, and then both the code and the message print as null.
     */
    override fun onNativeAdLoadFailed(sspErrorCode: SSPErrorCode?) {
        AdLog.logError(fragment.logTag, "[ADS] [BANNER] [$placementId] onNativeAdLoadFailed() : ${sspErrorCode?.errorCode} / ${sspErrorCode?.errorMessage}")
    }
    override fun onImpression() {
        AdLog.logInfo(fragment.logTag, "[ADS] [BANNER] [$placementId] onImpression()")
    }
    override fun onClicked() {
        AdLog.logInfo(fragment.logTag, "[ADS] [BANNER] [$placementId] onClicked()")
    }
    override fun onAdHidden() {
        AdLog.logInfo(fragment.logTag, "[ADS] [BANNER] [$placementId] onAdHidden()")
    }
}
