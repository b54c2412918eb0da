/*
 * Relays AdPopcorn SSP interstitial video callbacks for one AdPopcornFullVideoType to that ad's
 * listener, logging each one. A successful load immediately calls showAd, so one show() call both
 * loads and displays the ad. Load failures and open failures both become onAdFailed with a
 * message, and clicks are only logged.
 */
package com.callenia.pointcu.advertise

import com.igaworks.ssp.SSPErrorCode
import com.igaworks.ssp.part.video.listener.IInterstitialVideoAdEventCallbackListener
import com.callenia.pointcu.util.AdLog

internal class InterstitialVideoAdListener(private val ad: AdPopcornFullVideoType): IInterstitialVideoAdEventCallbackListener {

    override fun OnInterstitialVideoAdLoaded() {
        AdLog.logInfo(ad.logTag,"[ADS] OnInterstitialVideoAdLoaded")
        // Reads interstitialAd when the callback fires; if it is null, nothing is shown.
        ad.interstitialAd?.showAd()
    }

    override fun OnInterstitialVideoAdLoadFailed(errorCode: SSPErrorCode) {
        AdLog.logError(ad.logTag,"[ADS] OnInterstitialVideoAdLoadFailed error : ${errorCode.errorCode}, ${errorCode.errorMessage}")
        ad.listener?.onAdFailed(ad, "OnInterstitialVideoAdLoadFailed error : ${errorCode.errorCode}, ${errorCode.errorMessage}")
    }

    override fun OnInterstitialVideoAdOpened() {
        AdLog.logInfo(ad.logTag,"[ADS] OnInterstitialVideoAdOpened")
        ad.listener?.onAdOpened(ad)
    }

    override fun OnInterstitialVideoAdOpenFalied() {
        AdLog.logError(ad.logTag,"[ADS] OnInterstitialVideoAdOpenFalied")
        ad.listener?.onAdFailed(ad, "OnInterstitialVideoAdOpenFalied")
    }

    override fun OnInterstitialVideoAdClosed() {
        AdLog.logInfo(ad.logTag,"[ADS] OnInterstitialVideoAdClosed")
        // A close is reported as completion first and then as closed. Listeners therefore see
        // onAdCompleted before onAdClosed for the same ad.
        ad.listener?.onAdCompleted(ad)
        ad.listener?.onAdClosed(ad)
    }

    override fun OnInterstitialVideoAdClicked() {
        AdLog.logInfo(ad.logTag,"[ADS] OnInterstitialVideoAdClicked")
    }
}
