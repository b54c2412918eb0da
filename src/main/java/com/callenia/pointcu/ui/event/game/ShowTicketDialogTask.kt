/*
 * When run, shows the ticket-get dialog for a RouletteFragment; requestTicket posts it to the UI
 * thread 300 ms after a successful ticket request, and dismissing the dialog goes to
 * TicketDialogClickListener.
 */
package com.callenia.pointcu.ui.event.game

import com.callenia.pointcu.R
import com.callenia.pointcu.ui.dialog.DialogType
import com.callenia.pointcu.util.AdLog

class ShowTicketDialogTask(private val fragment: RouletteFragment) : Runnable {
    override fun run() {
        AdLog.logDebug(fragment.logTag, "showTicketGetDialog() delay 300")
        // An Exception while reading the strings or showing the dialog is only logged, so it does
        // not propagate out of run on the UI thread.
        try {
            fragment.showCommonDialog(DialogType.ROULETTE_START,
                message = fragment.getString(R.string.callenia_event_game_dialog_congratulation_1),
                title = fragment.getString(R.string.callenia_event_roulette_ticket_get_result),
                titleSub = fragment.getString(R.string.callenia_action_confirm),
                messageSub = fragment.getString(R.string.callenia_action_start_roulette),
                listener = TicketDialogClickListener(fragment))
        } catch (e: Exception) {
            AdLog.logError(fragment.logTag, "showTicketGetDialog() exception : ${e.message}")
        }
    }
}
