/*
 * Logs an error and closes the roulette fragment when its dialog is dismissed, while showing the
 * dialog does nothing. requestGameInfo uses it for exceptions.
 */
package com.callenia.pointcu.ui.event.game

import com.callenia.pointcu.ui.dialog.DialogListener
import com.callenia.pointcu.ui.dialog.DialogType
import com.callenia.pointcu.util.AdLog

class ExceptionDialogListener(
    private val fragment: RouletteFragment
) : DialogListener {

    override fun onDialogShown(type: DialogType) { }

    override fun onDialogDismissed(type: DialogType) {
        AdLog.logError(fragment.logTag, "error onDialogClickLeft()")
        fragment.finishFragment()
    }
}
