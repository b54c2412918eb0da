/*
 * Loads the user's total points into the fragment, with the host loading indicator around the
 * request and an error shown on failure.
 */
package com.callenia.pointcu.ui.event.game

import com.callenia.pointcu.R
import com.callenia.pointcu.util.AdLog
import kotlinx.coroutines.CancellationException

class MyPointRequestJob(
    private val fragment: EventRouletteFragment
) {

    suspend fun execute() {
        // With no repository it returns at once, showing neither loading nor an error.
        val repository = fragment.repository ?: return

        // One try covers both the request and the handling, so any failure but a cancellation shows
        // the exception's message.
        try {
            fragment.showHostLoading("requestMyPoint")

            val totalPointResponse = repository.requestMyPoint()
            fragment.dismissHostLoading("requestMyPoint")

            if (totalPointResponse.result) {
                // A successful result with no data sets the points to 0.
                fragment.userPoint = totalPointResponse.data?.totalCurrentPoint ?: 0
            } else {
                fragment.showError(fragment.getString(R.string.callenia_text_err_net))
            }
        } catch (e: Exception) {
            // Cancellation is rethrown so the coroutine still stops; other exceptions are logged
            // and shown.
            if (e is CancellationException) throw e
            AdLog.logError(
                fragment.logTag,
                "requestMyPoint exception : ${e.message}"
            )

            fragment.dismissHostLoading("requestMyPoint exception")
            fragment.showError(e.message)
        }
    }
}
