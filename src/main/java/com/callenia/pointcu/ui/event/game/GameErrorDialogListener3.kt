package com.callenia.pointcu.ui.event.game

import com.callenia.pointcu.ui.dialog.DialogListener
import com.callenia.pointcu.ui.dialog.DialogType
import com.callenia.pointcu.util.AdLog

/**
 * Finishes the fragment when the error dialog appears; the log line is written at that moment, not
 * on a click.
 */
internal class GameErrorDialogListener3(private val gameFragment: LotteryFragment) : DialogListener {
    override fun onDialogShown(d: DialogType) {
        AdLog.logError(gameFragment.logTag, "error onDialogClickLeft()")
        gameFragment.finishFragment()
    }
    override fun onDialogDismissed(type: DialogType) {}
}
