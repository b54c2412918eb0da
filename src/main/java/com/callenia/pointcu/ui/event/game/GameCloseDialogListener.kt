package com.callenia.pointcu.ui.event.game

import com.callenia.pointcu.ui.dialog.DialogListener
import com.callenia.pointcu.ui.dialog.DialogType

/**
 * Closes the game fragment as soon as the dialog appears, not on dismissal.
 */
internal class GameCloseDialogListener(private val gameFragment: LotteryFragment) :
    DialogListener {
    override fun onDialogShown(type: DialogType) {
        gameFragment.finishFragment()
    }
    override fun onDialogDismissed(type: DialogType) {}
}
