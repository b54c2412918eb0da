package com.callenia.pointcu.advertise

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import com.callenia.pointcu.util.AdLog

/**
 * Mobile Web Message Bridge
 */
internal class WebMessageBridge(private val dialog: RewardBannerDialog) {
  /**
   * Page JavaScript calls this on the WebView's bridge thread. The only effect is posting a click
   * result to the fragment manager, which is done on the main thread.
   */
  @JavascriptInterface
  fun onClick(message: String) {
    AdLog.logDebug(dialog.TAG, "[ADS] AdPopcornRB web received message: $message")
    Handler(Looper.getMainLooper()).post {
      dialog.fragmentManager?.setFragmentResult("apRBClick", BundleFactory.createBoolBundle("apRBClickResult", true))
    }
  }
}
