package com.callenia.pointcu.ui.event.game

import com.callenia.pointcu.ui.dialog.DialogListener
import com.callenia.pointcu.ui.dialog.DialogType
import java.util.Timer

class DelayedFinishListener(private val fragment: RouletteFragment) : DialogListener {
    /**
     * On the dialog's OK, its left button, which BaseAdFragment reports as onDialogDismissed, a new
     * Timer runs FinishRouletteTask on its thread 300 ms later.
     */
    override fun onDialogDismissed(type: DialogType) {
        Timer().schedule(FinishRouletteTask(fragment), 300)
    }
    override fun onDialogShown(type: DialogType) {}
}
