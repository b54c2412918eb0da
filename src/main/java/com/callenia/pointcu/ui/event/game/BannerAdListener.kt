/*
 * Logs each native-ad lifecycle event from the ad SDK for a roulette screen. Every line carries
 * the host fragment's logTag and the placement, so events from several ad slots can be told apart.
 */
package com.callenia.pointcu.ui.event.game

import com.callenia.pointcu.util.AdLog
import com.igaworks.ssp.SSPErrorCode
import com.igaworks.ssp.part.nativead.listener.INativeAdEventCallbackListener

class BannerAdListener(val host: RouletteFragment, val placement: String): INativeAdEventCallbackListener {
  override fun onNativeAdLoadSuccess() {
    AdLog.logInfo(host.logTag, "[ADS] [BANNER] [${placement}] onNativeAdLoadSuccess()")
  }

  override fun onNativeAdLoadFailed(error: SSPErrorCode?) {
    // The error can be null, in which case both fields are logged as null.
    AdLog.logError(host.logTag, "[ADS] [BANNER] [${placement}] onNativeAdLoadFailed() : ${error?.errorCode} / ${error?.errorMessage}")
  }

  override fun onImpression() {
    AdLog.logInfo(host.logTag, "[ADS] [BANNER] [${placement}] onImpression()")
  }

  override fun onClicked() {
    AdLog.logInfo(host.logTag, "[ADS] [BANNER] [${placement}] onClicked()")
  }

  override fun onAdHidden() {
    AdLog.logInfo(host.logTag, "[ADS] [BANNER] [${placement}] onAdHidden()")
  }
}
