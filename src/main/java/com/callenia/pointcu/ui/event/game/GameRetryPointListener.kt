/*
 * Refreshes the lottery fragment's start button, tagged "postGameResult", when the user confirms
 * the dialog.
 */
package com.callenia.pointcu.ui.event.game

import com.callenia.pointcu.ui.dialog.SimpleDialogCallback

internal class GameRetryPointListener(private val gameFragment: LotteryFragment) :
    SimpleDialogCallback {
    override fun onConfirm() {
        gameFragment.updateStartButton("postGameResult")
    }
}
