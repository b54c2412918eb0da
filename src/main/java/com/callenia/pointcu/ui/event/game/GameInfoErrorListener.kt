/*
 * Logs an error and finishes the roulette fragment once its dialog is dismissed, while showing it
 * does nothing. requestGameInfo uses it for failed responses.
 */
package com.callenia.pointcu.ui.event.game

import com.callenia.pointcu.ui.dialog.DialogListener
import com.callenia.pointcu.ui.dialog.DialogType
import com.callenia.pointcu.util.AdLog

class GameInfoErrorListener(
    private val fragment: RouletteFragment
) : DialogListener {

    override fun onDialogShown(type: DialogType) {}

    override fun onDialogDismissed(type: DialogType) {
        AdLog.logError(fragment.logTag, "error onDialogClickLeft()")
        fragment.finishFragment()
    }
}
