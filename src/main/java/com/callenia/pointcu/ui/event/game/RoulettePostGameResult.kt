/*
 * Posts the current event's roulette play to the repository. On success it stores the returned
 * data and starts the spin animation; on failure it shows an error dialog. The loading indicator
 * is dismissed on both the response path and the exception path. The event must be non-null
 * because its winningPoint is read with !!.
 */
package com.callenia.pointcu.ui.event.game

import com.callenia.pointcu.R
import com.callenia.pointcu.util.AdLog
import kotlinx.coroutines.CancellationException

suspend fun RouletteFragment.postGameResult() {
    // Without a repository the function returns before the loading indicator is shown, so nothing
    // is left open.
    val repo = repository ?: return

    try {
        this@postGameResult.showLoading("postGameResult")

        val response = repo.postBenefitGame(
            this@postGameResult.eventId,
            this@postGameResult.event!!.winningPoint,
            "R"
        )

        this@postGameResult.dismissLoading("postGameResult")

        AdLog.logDebug(logTag, "postGameResult response $response")

        if (response.result) {
            this@postGameResult.pendingEvent = response.data

            AdLog.logDebug(
                logTag,
                "postGameResult before [[ winPoint : ${this@postGameResult.event?.winningPoint}, trialPoint : ${this@postGameResult.event?.trialPoint}, totalPoint : ${this@postGameResult.myPoint} ]], after [[ winPoint : ${this@postGameResult.pendingEvent?.winningPoint}, trialPoint : ${this@postGameResult.pendingEvent?.trialPoint}, totalPoint : ${(this@postGameResult.event?.winningPoint ?: 0) - (this@postGameResult.event?.trialPoint ?: 0)} ]]"
            )

            // The event takes the server's winRouletteId and winningPoint before
            // startRouletteAnimation runs, so those values are already set when it starts.
            response.data?.let {
                this@postGameResult.event?.winRouletteId = it.winRouletteId
                this@postGameResult.event?.winningPoint = it.winningPoint
            }

            this@postGameResult.startRouletteAnimation()
        } else {
            // Error code 1312 gets the black-user dialog. Any other failure uses the network-error
            // text when the response carries no message.
            if(response.errorCode.toString() == "1312") {
                val message = response.errorMessage ?: "Hacking warning code returned."
                this@postGameResult.showBlackUserDialog(message)
            } else {
                val message = response.errorMessage ?: this@postGameResult.getString(R.string.callenia_text_err_net)
                this@postGameResult.showConfirmDialog(message)
            }
        }
    } catch (e: Exception) {
        // Cancellation is rethrown so the coroutine stops without showing an error dialog.
        if (e is CancellationException) throw e
        this@postGameResult.dismissLoading("postGameResult exception")
        this@postGameResult.showConfirmDialog(e.message.orEmpty())
    }
}
