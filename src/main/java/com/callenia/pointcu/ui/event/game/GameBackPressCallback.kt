/*
 * Back handler for the scratch-lottery screen. It destroys the native ad, then disables itself so
 * that the repeated onBackPressed reaches the default back handling instead of looping here.
 */
package com.callenia.pointcu.ui.event.game

import androidx.activity.OnBackPressedCallback
import com.callenia.pointcu.util.AdLog

class GameBackPressCallback(private val host: ScratchLotteryFragment): OnBackPressedCallback(true) {
  override fun handleOnBackPressed() {
    AdLog.logError(host.logTag, "[ADS] [BANNER] destroy from backPress")
    host.nativeAd?.destroy()
    isEnabled = false
    host.requireActivity().onBackPressed()
  }
}
