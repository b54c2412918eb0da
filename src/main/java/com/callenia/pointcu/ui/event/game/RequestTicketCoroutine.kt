/*
 * Reloads the ticket counts for eventId through the repository, copies them into event and then
 * calls updateStartButton on the UI thread. A failed result or an exception shows an error
 * instead, and a null repository skips everything.
 */
package com.callenia.pointcu.ui.event.game

import com.callenia.pointcu.R
import kotlinx.coroutines.CancellationException

suspend fun ScratchLotteryFragment.requestTicketCoroutine() {
    repository?.let { repo ->
        try {
            showHostLoading("requestTicket")
            val result = repo.requestTicket(eventId)
            dismissHostLoading("requestTicket")
            if (result.result) {
                // The counts are copied only when both data and event are non-null.
                result.data?.let { ticketData ->
                    event?.run {
                        ticketGetCount = ticketData.ticketGetCount
                        ticketUseCount = ticketData.ticketUseCount
                        ticketCurrentCount = ticketData.ticketCurrentCount
                        ticketLimitCount = ticketData.ticketLimitCount
                    }
                }
                // This still runs when data or event is null, so the button is updated from
                // whatever counts event already holds.
                hostCallback?.runOnUiThread { updateStartButton("requestTicket") }
            } else {
                showError(getString(R.string.callenia_text_err_net))
            }
        } catch (ex: Exception) {
            // Cancellation is rethrown so the coroutine stops; other exceptions dismiss loading
            // and show their message.
            if (ex is CancellationException) throw ex
            dismissHostLoading("requestTicket exception")
            showError(ex.message)
        }
    }
}
