/*
 * Refreshes the fragment's ticket counts from the repository for the current eventId and then
 * updates the start button. A false result or an exception shows an error dialog instead. It
 * returns at once when the fragment has no repository.
 */
package com.callenia.pointcu.ui.event.game

import com.callenia.pointcu.R
import kotlinx.coroutines.CancellationException

/**
 * 티켓 정보 요청
 */
class TicketLoader(private val gameFragment: LotteryFragment) {

    suspend fun requestTicket() {
        val repo = gameFragment.repository ?: return

        try {
            gameFragment.showLoading("requestTicket")
            val response = repo.requestTicket(gameFragment.eventId)
            gameFragment.dismissLoading("requestTicket", false)

            if (response.result) {
                // Counts are copied only when both data and eventInfo exist. updateStartButton
                // still runs after any successful result.
                response.data?.let { data ->
                    gameFragment.eventInfo?.ticketGetCount = data.ticketGetCount
                    gameFragment.eventInfo?.ticketUseCount = data.ticketUseCount
                    gameFragment.eventInfo?.ticketCurrentCount = data.ticketCurrentCount
                    gameFragment.eventInfo?.ticketLimitCount = data.ticketLimitCount
                }

                gameFragment.updateStartButton("requestTicket")
            } else {
                gameFragment.showError(gameFragment.getString(R.string.callenia_text_err_net))
            }

        }catch (e: Exception) {
            // Cancellation is rethrown so a cancelled request shows no error.
            if (e is CancellationException) throw e
            gameFragment.dismissLoading("requestTicket exception", false)
            gameFragment.showError(e.message)
        }
    }
}
