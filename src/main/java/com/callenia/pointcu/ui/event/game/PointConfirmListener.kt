package com.callenia.pointcu.ui.event.game

import com.callenia.pointcu.ui.dialog.SimpleDialogCallback

/**
 * Confirming the point dialog refreshes the game info.
 */
internal class PointConfirmListener(private val fragment: RouletteFragment2) :
    SimpleDialogCallback {
    override fun onConfirm() {
        fragment.updateGameInfoAfterTry()
    }
}
