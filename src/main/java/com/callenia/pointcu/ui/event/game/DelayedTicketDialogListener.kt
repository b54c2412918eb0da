package com.callenia.pointcu.ui.event.game

import com.callenia.pointcu.ui.dialog.DialogListener
import com.callenia.pointcu.ui.dialog.DialogType
import java.util.Timer

class DelayedTicketDialogListener(private val fragment: RouletteFragment) : DialogListener {
    /**
     * Creates a new Timer each time the dialog is shown, and runs ScratchPollTask on its thread
     * 300 ms later.
     */
    override fun onDialogShown(type: DialogType) {
        Timer().schedule(ScratchPollTask(fragment), 300)
    }
    override fun onDialogDismissed(type: DialogType) {}
}
