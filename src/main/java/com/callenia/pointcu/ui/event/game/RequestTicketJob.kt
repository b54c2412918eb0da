package com.callenia.pointcu.ui.event.game

import com.callenia.pointcu.R
import com.callenia.pointcu.util.AdLog
import java.util.Timer
import kotlinx.coroutines.CancellationException

/**
 * Returns silently when no repository is set, before any host message is shown. A failed result
 * shows the network error; an exception other than a cancellation sends a separate host message
 * and shows its text.
 */
internal suspend fun requestTicketJob(fragment: EventRouletteFragment) {
        try {
            val repo = fragment.repository ?: return
            fragment.showHostLoading("requestTicket")
            val result = repo.requestTicket(fragment.eventId)
            fragment.dismissHostLoading("requestTicket")
            if (result.result) {
                // With no data, the ticket counts stay as they were, but the button, animation and
                // delayed dialog still run.
                result.data?.let {
                    fragment.rouletteData?.ticketGetCount = it.ticketGetCount
                    fragment.rouletteData?.ticketUseCount = it.ticketUseCount
                    fragment.rouletteData?.ticketCurrentCount = it.ticketCurrentCount
                    fragment.rouletteData?.ticketLimitCount = it.ticketLimitCount
                }
                fragment.updateTryButtonEnable()
                fragment.refreshTicketAnimation()
                AdLog.logDebug(fragment.logTag, "showTicketGetDialog()")
                // Schedules the dialog task after 300 ms on a new Timer thread, not the caller's.
                Timer().schedule(TicketDialogTimerTask(fragment), 300)
            } else {
                fragment.showError(fragment.getString(R.string.callenia_text_err_net))
            }
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            fragment.dismissHostLoading("requestTicket exception")
            fragment.showError(e.message)
        }
}
