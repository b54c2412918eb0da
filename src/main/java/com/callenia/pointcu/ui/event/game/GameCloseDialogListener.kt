package com.callenia.pointcu.ui.event.game

import com.callenia.pointcu.ui.dialog.DialogListener
import com.callenia.pointcu.ui.dialog.DialogType

/**
 * Closes the game fragment on the dialog's OK, its left button, which BaseAdFragment reports as
 * onDialogDismissed.
 */
internal class GameCloseDialogListener(private val gameFragment: LotteryFragment) :
    DialogListener {
    override fun onDialogDismissed(type: DialogType) {
        gameFragment.finishFragment()
    }
    override fun onDialogShown(type: DialogType) {}
}
