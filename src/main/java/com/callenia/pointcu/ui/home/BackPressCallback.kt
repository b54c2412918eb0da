/*
 * Handles back presses on the lottery home screen. It destroys the native ad, then either shows a
 * back alert while a reward is pending or passes the press on. confirmMissionTicket turns this
 * callback off once the reward is confirmed.
 */
package com.callenia.pointcu.ui.home

import androidx.activity.OnBackPressedCallback
import com.callenia.pointcu.R
import com.callenia.pointcu.ui.dialog.DialogType
import com.callenia.pointcu.util.AdLog

/**
 *
 * OnBackPressedCallback implementation
 */
internal class BackPressCallback(private val host: LotteryHomeFragment) :
    OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        AdLog.logError(host.logTag, "[ADS] [BANNER] destroy from backPress")
        host.nativeAd?.destroy()
        if (host.rewardEarned) {
            host.showCommonDialog(
                DialogType.HOME_LOTTERY_BACK_ALERT,
                message = host.getString(R.string.callenia_home_pop_lottery_alert),
                styledMessage = null, titleSub = null, messageSub = null,
                leftButtonText = host.getString(R.string.callenia_action_confirm),
                listener = DialogCallbackAdapter()
            )
        } else {
            // Disabling this callback first makes the dispatcher skip it, so the re-dispatched
            // press is not caught here again.
            isEnabled = false
            host.requireActivity().onBackPressed()
        }
    }
}
