/*
 * Updates the roulette fragment's game info after a try once the user confirms the dialog.
 */
package com.callenia.pointcu.ui.event.game

import com.callenia.pointcu.ui.dialog.SimpleDialogCallback

internal class PointConfirmListener(private val fragment: EventRouletteFragment) :
    SimpleDialogCallback {
    override fun onConfirm() {
        fragment.updateGameInfoAfterTry()
    }
}
