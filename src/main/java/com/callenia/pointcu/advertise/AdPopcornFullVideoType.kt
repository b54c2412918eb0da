/*
 * Full-screen video ad backed by the AdPopcorn SSP SDK. show() builds a new SDK ad, sets this ad's
 * placement key, registers InterstitialVideoAdListener and starts loading. That listener displays
 * the ad once it loads and relays its events to this ad's listener.
 */
package com.callenia.pointcu.advertise

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.igaworks.ssp.part.video.AdPopcornSSPInterstitialVideoAd
import com.callenia.pointcu.util.AdLog

class AdPopcornFullVideoType(activity: Activity, adKey: String, uiCode: String, userId: String?) : BaseAd(activity, adKey, uiCode, userId, null) {

    var interstitialAd: AdPopcornSSPInterstitialVideoAd? = null

    override fun show(activity: FragmentActivity) {
        AdLog.logInfo(logTag, "[ADS] showAdMob()")
        // Each call replaces the previous SDK object, and the listener calls showAd on whichever
        // object is stored when loading finishes.
        interstitialAd = AdPopcornSSPInterstitialVideoAd(activity)
        interstitialAd?.run {
            placementId = adKey
            placementAppKey = "ADPOPCORN_APP_KEY"
            networkScheduleTimeout = 3
            // this@AdPopcornFullVideoType is the outer ad, since `this` inside run is the SDK
            // object.
            setEventCallbackListener(InterstitialVideoAdListener(this@AdPopcornFullVideoType))
            loadAd()
        }
    }

    override fun toString(): String {
        return "CalleNiaAdsAdPopcornFullVideoType(placeName=$placeName, uiCode='$uiCode', adKey=$adKey, userId=$extra, isLoading=false)"
    }
}
