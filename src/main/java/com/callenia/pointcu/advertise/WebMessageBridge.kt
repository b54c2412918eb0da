package com.callenia.pointcu.advertise

import android.webkit.JavascriptInterface
import com.callenia.pointcu.util.AdLog

/**
 * Mobile Web Message Bridge
 */
internal class WebMessageBridge(private val dialog: RewardBannerDialog) {
  /**
   * Page JavaScript calls this. The only effect is posting a click result to the fragment manager.
   */
  @JavascriptInterface
  fun onClick(message: String) {
    AdLog.logDebug(dialog.TAG, "[ADS] AdPopcornRB web received message: $message")
    dialog.fragmentManager?.setFragmentResult("apRBClick", BundleFactory.createBoolBundle("apRBClickResult", true))
  }
}
