/*
 * Shows a native ad slot in a list. bind reads the placement id from the item, logs it and posts
 * the setup to the ad view's message queue. bindNativeAd then sets the placement id, the app key
 * and a NAM view binder with a 10-second timeout, registers a NativeAdListener and starts loading.
 * destroy releases the ad view when the row is no longer needed.
 */
package com.callenia.pointcu.ui.common

import android.view.ViewGroup
import com.callenia.pointcu.R
import com.callenia.pointcu.advertise.AdPopcornNamBannerType
import com.callenia.pointcu.ui.widget.recycler.InflatedViewHolder
import com.callenia.pointcu.util.AdLog
import com.igaworks.ssp.part.nativead.AdPopcornSSPNativeAd
import com.igaworks.ssp.part.nativead.binder.NAMViewBinder

class NativeAdViewHolder(parent: ViewGroup) : InflatedViewHolder(parent, R.layout.callenia_list_item_banner_nam_ad_popcorn) {
  val tag = "banner"
  /**
   * Nullable, so a layout without this view turns both bind and destroy into no-ops.
   */
  val nativeAd: AdPopcornSSPNativeAd? = contentView.findViewById(R.id.callenia_adpopcorn_native_ad)

  fun bind(item: AdPopcornNamBannerType?) {
    val appKey = "YOUR_APP_KEY"
    val placementId = item?.adKey
    AdLog.logDebug(tag, "[ADS] [BANNER] bindItem() appKey : " + appKey +
            ", placementId : " + placementId +
            ", bannerAdPopcornSSPNativeAd : " + nativeAd)

    // If nativeAd is null, nothing is posted; inside the lambda, this is the holder, passed so the
    // listener and logs can use its tag.
    nativeAd?.post { bindNativeAd(nativeAd, placementId, this) }
  }

  fun destroy() {
    AdLog.logError(tag, "[ADS] [BANNER] destroy() AdPopcornSSPNativeAd")
    // Exceptions from destroy are logged and not rethrown, so tearing down one row does not
    // propagate a failure to the caller.
    try {
      nativeAd?.destroy()
    } catch (e: Exception) {
      AdLog.logError(tag, "[ADS] [BANNER] clean() exception : " + e.message)
    }
  }

  companion object {
    /**
     * Configures the view it is given but starts loading through adViewHolder.nativeAd; from bind,
     * both are the same view.
     */
    fun bindNativeAd(bannerAdPopcornSSPNativeAd: AdPopcornSSPNativeAd, placementId: String?, adViewHolder: NativeAdViewHolder) {
      bannerAdPopcornSSPNativeAd.setPlacementId(placementId)
      bannerAdPopcornSSPNativeAd.setPlacementAppKey("YOUR_APP_KEY")
      // A new binder is built on every bind, with timeoutMillis 10000, that is 10 seconds.
      bannerAdPopcornSSPNativeAd.setNamViewBinder(
              NAMViewBinder.Builder(R.id.callenia_gfp_native_simple_ad)
                .timeoutMillis(10000)
                .build()
      )
      AdLog.logInfo(adViewHolder.tag, "[ADS] [BANNER] bindItem() namViewBinder : " + bannerAdPopcornSSPNativeAd.namViewBinder)

      // The listener is registered before loadAd so it is in place when load callbacks arrive.
      bannerAdPopcornSSPNativeAd.setNativeAdEventCallbackListener(NativeAdListener(adViewHolder, placementId))
      adViewHolder.nativeAd?.loadAd()
    }

    @JvmStatic
    fun getLogTag(adViewHolder: NativeAdViewHolder): String {
      return adViewHolder.tag
    }
  }
}
