/*
 * Posts a roulette play for an EventRouletteFragment and starts the spin when the server accepts
 * it. execute shows the host loading indicator and sends eventId, the current winningPoint and
 * kind "R". It then dismisses loading and branches on the response. Success copies the server's
 * win data into rouletteData and starts the animation. Error code 1312 shows the black-user
 * dialog. Any other failure shows an error message. Exceptions other than a cancellation dismiss
 * loading and show the exception's message.
 */
package com.callenia.pointcu.ui.event.game

import com.callenia.pointcu.R
import com.callenia.pointcu.util.AdLog
import kotlinx.coroutines.CancellationException

class GameResultPostJob(
    private val fragment: EventRouletteFragment
) {

    suspend fun execute() {
        // With no repository nothing happens, and no loading indicator is shown.
        val repository = fragment.repository ?: return

        // A failed request returns here, before any response handling runs.
        val response = try {
            fragment.showHostLoading("postGameResult")

            // rouletteData must be non-null here. Otherwise the !! throws and handleException
            // shows its message.
            repository.postBenefitGame(
                fragment.eventId,
                fragment.rouletteData!!.winningPoint,
                "R"
            )
        } catch (e: Exception) {
            handleException(e)
            return
        }

        try {
            fragment.dismissHostLoading("postGameResult")
            AdLog.logDebug(fragment.logTag, "postGameResult response $response")

            if (response.result) {
                // tryResultData keeps the whole response data, while only two of its fields are
                // copied into rouletteData below.
                fragment.tryResultData = response.data
                AdLog.logDebug(
                    fragment.logTag,
                    "postGameResult before [[ winPoint : ${fragment.rouletteData?.winningPoint}, trialPoint : ${fragment.rouletteData?.trialPoint}, totalPoint : ${fragment.userPoint} ]], after [[ winPoint : ${fragment.tryResultData?.winningPoint}, trialPoint : ${fragment.tryResultData?.trialPoint}, totalPoint : ${(fragment.rouletteData?.winningPoint ?: 0) - (fragment.rouletteData?.trialPoint ?: 0)} ]]"
                )

                // The server's winRouletteId and winningPoint replace the local values before the
                // animation starts.
                response.data?.let {
                    fragment.rouletteData?.winRouletteId = it.winRouletteId
                    fragment.rouletteData?.winningPoint = it.winningPoint
                }

                fragment.startRouletteAnimation()
            } else if (response.errorCode.toString() == "1312") {
                // Throws if there is no current activity; the outer catch then shows a generic
                // error.
                fragment.hostCallback!!.showBlackUserDialog(response.errorMessage ?: "Hacking warning code returned.")
            } else {
                // A null errorMessage falls back to the generic network error string.
                fragment.showError(response.errorMessage ?: fragment.getString(R.string.callenia_text_err_net))
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }

    private fun handleException(e: Exception) {
        // Cancellation is rethrown so coroutine cancellation is not shown as an error dialog.
        if (e is CancellationException) throw e
        fragment.dismissHostLoading("postGameResult exception")
        fragment.showError(e.message)
    }
}
