/*
 * Dismissing the ticket dialog posts the game result through the fragment, tagged with the click
 * source; the shown event is ignored.
 */
package com.callenia.pointcu.ui.event.game

import com.callenia.pointcu.ui.dialog.DialogListener
import com.callenia.pointcu.ui.dialog.DialogType

class TicketDialogClickListener(private val fragment: RouletteFragment) : DialogListener {
    override fun onDialogShown(type: DialogType) {}
    override fun onDialogDismissed(type: DialogType) {
        fragment.postGameResult("CalleNiaGameTicketDialog click")
    }
}
