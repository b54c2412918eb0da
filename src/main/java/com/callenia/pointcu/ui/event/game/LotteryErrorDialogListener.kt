package com.callenia.pointcu.ui.event.game

import com.callenia.pointcu.ui.dialog.DialogListener
import com.callenia.pointcu.ui.dialog.DialogType
import com.callenia.pointcu.util.AdLog

/**
 * Finishes the fragment on the error dialog's OK, its left button, which BaseAdFragment reports as
 * onDialogDismissed.
 */
internal class LotteryErrorDialogListener(private val gameFragment: LotteryFragment) : DialogListener {
    override fun onDialogDismissed(d: DialogType) {
        AdLog.logError(gameFragment.logTag, "error onDialogClickLeft()")
        gameFragment.finishFragment()
    }
    override fun onDialogShown(type: DialogType) {}
}
