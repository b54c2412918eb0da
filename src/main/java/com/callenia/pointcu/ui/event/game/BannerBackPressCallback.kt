/*
 * Destroys the fragment's native ad on back press, then passes the press on to the activity.
 */
package com.callenia.pointcu.ui.event.game

import androidx.activity.OnBackPressedCallback
import com.callenia.pointcu.util.AdLog

class BannerBackPressCallback(
    private val gameFragment: EventRouletteFragment
) : OnBackPressedCallback(true) {

    override fun handleOnBackPressed() {
        AdLog.logError(gameFragment.logTag, "[ADS] [BANNER] destroy from backPress")
        gameFragment.nativeAd?.destroy()
        // Disabling first keeps the re-sent press from looping back here.
        isEnabled = false
        gameFragment.requireActivity().onBackPressed()
    }
}
