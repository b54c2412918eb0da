/*
 * Reward video counterpart of AdPopcornFullVideoType. show() creates an AdPopcornSSPRewardVideoAd,
 * sets its placement and app key, registers a RewardVideoEventListener bound to this ad and starts
 * loading.
 */
package com.callenia.pointcu.advertise

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.igaworks.ssp.part.video.AdPopcornSSPRewardVideoAd
import com.callenia.pointcu.util.AdLog

class AdPopcornRewardType(activity: Activity, adKey: String, uiCode: String, userId: String?) : BaseAd(activity, adKey, uiCode, userId, null) {

    var rewardAd: AdPopcornSSPRewardVideoAd? = null

    override fun show(activity: FragmentActivity) {
        AdLog.logInfo(logTag, "[ADS] showAdMob()")
        // A fresh SDK object replaces rewardAd on every show() call.
        rewardAd = AdPopcornSSPRewardVideoAd(activity)
        rewardAd?.run {
            placementId = adKey
            placementAppKey = "ADPOPCORN_APP_KEY"
            networkScheduleTimeout = 3
            // The listener gets the outer ad, not the SDK object that `this` refers to inside run.
            setRewardVideoAdEventCallbackListener(RewardVideoEventListener(this@AdPopcornRewardType))
            loadAd()
        }
    }

    override fun toString(): String {
        return "CalleNiaAdsAdPopcornRewardType(placeName=$placeName, uiCode='$uiCode', adKey=$adKey, userId=$extra, isLoading=false)"
    }
}
