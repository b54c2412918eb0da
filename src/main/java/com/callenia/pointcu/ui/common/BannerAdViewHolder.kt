/*
 * Shows one ad-slot row by configuring the layout's SSP banner view from the item. The item's
 * adKey becomes the placement id, and the size is set to 320x50 with a network schedule timeout.
 * The view then starts loading, and a BannerAdListener is attached that logs load success, failure
 * and clicks under this holder's tag.
 */
package com.callenia.pointcu.ui.common

import android.view.ViewGroup
import com.callenia.pointcu.R
import com.callenia.pointcu.advertise.AdPopcornBannerType
import com.callenia.pointcu.ui.widget.recycler.InflatedViewHolder
import com.igaworks.ssp.AdSize
import com.igaworks.ssp.part.banner.AdPopcornSSPBannerAd

class BannerAdViewHolder(parent: ViewGroup) : InflatedViewHolder(parent, R.layout.callenia_list_item_banner_ad_popcorn) {
  val tag = "calleniaSDK.banner"
  /**
   * Nullable, so if the layout has no such view, bind does nothing at all.
   */
  val bannerAd: AdPopcornSSPBannerAd? = contentView.findViewById(R.id.callenia_banner)

  fun bind(item: AdPopcornBannerType?) {
    bannerAd?.let {
      // A null item passes a null placement id.
      it.setPlacementId(item?.adKey)
      it.setAdSize(AdSize.BANNER_320x50)
      it.setNetworkScheduleTimeout(10)
      it.loadAd()
      it.setBannerEventCallbackListener(BannerAdListener(this))
    }
  }

  companion object {
    fun getLogTag(adViewHolder: BannerAdViewHolder): String {
      return adViewHolder.tag
    }
  }

}
