/*
 * Starts posting the roulette game result, tagged with the dialog click, when the ticket dialog is
 * dismissed; showing it does nothing.
 */
package com.callenia.pointcu.ui.event.game

import com.callenia.pointcu.ui.dialog.DialogListener
import com.callenia.pointcu.ui.dialog.DialogType

internal class TicketDialogListener(private val fragment: EventRouletteFragment) : DialogListener {
        override fun onDialogShown(type: DialogType) {}
        override fun onDialogDismissed(type: DialogType) {
            fragment.postGameResult("CalleNiaGameTicketDialog click")
        }
}
