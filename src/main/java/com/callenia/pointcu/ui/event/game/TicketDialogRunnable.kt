/*
 * Shows the roulette-start ticket dialog, built from string resources, whose dismissal posts the
 * game result through TicketDialogListener. Exceptions from showing it are only logged.
 */
package com.callenia.pointcu.ui.event.game

import com.callenia.pointcu.R
import com.callenia.pointcu.ui.dialog.DialogType
import com.callenia.pointcu.util.AdLog

internal class TicketDialogRunnable(private val fragment: EventRouletteFragment) : Runnable {
  override fun run() {
    AdLog.logDebug(fragment.logTag, "showTicketGetDialog() delay 300")
    try {


      // The start-roulette text goes on the left button, while the confirm string is passed as
      // messageSub rather than as a button label.
      fragment.showCommonDialog(
          DialogType.ROULETTE_START,
          message = fragment.getString(R.string.callenia_event_game_dialog_congratulation_1),
          styledMessage = null,
          titleSub = fragment.getString(R.string.callenia_event_roulette_ticket_get_result),
          messageSub = fragment.getString(R.string.callenia_action_confirm),
          leftButtonText = fragment.getString(R.string.callenia_action_start_roulette),
          listener = TicketDialogListener(fragment)
      )

    } catch (e: Exception) {
      AdLog.logError(fragment.logTag, "showTicketGetDialog() exception : ${e.message}")
    }
  }
}
