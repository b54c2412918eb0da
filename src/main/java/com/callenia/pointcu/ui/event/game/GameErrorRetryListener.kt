package com.callenia.pointcu.ui.event.game

import com.callenia.pointcu.ui.dialog.DialogListener
import com.callenia.pointcu.ui.dialog.DialogType
import com.callenia.pointcu.util.AdLog

/**
 * Finishes the fragment as soon as the error dialog is shown; dismissal does nothing.
 */
internal class GameErrorRetryListener(private val gameFragment: LotteryFragment) : DialogListener {
    override fun onDialogShown(d: DialogType) {
        AdLog.logError(gameFragment.logTag, "error onDialogClickLeft()")
        gameFragment.finishFragment()
    }
    override fun onDialogDismissed(type: DialogType) {}
}
