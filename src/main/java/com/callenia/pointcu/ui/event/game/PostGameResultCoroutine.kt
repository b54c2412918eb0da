/*
 * Sends a finished game's result to the repository and applies the answer to the fragment's state,
 * with the host's loading indicator shown around the call. A successful response is kept as
 * pendingEvent, the play counters and myPoint are advanced, the ticket counts are copied onto the
 * current event, and the point dialog is shown. Error code 1312 opens the black-user dialog, and
 * any other failure shows an error message.
 */
package com.callenia.pointcu.ui.event.game

import com.callenia.pointcu.CalleNiaManager
import com.callenia.pointcu.R
import com.callenia.pointcu.util.AdLog
import kotlinx.coroutines.CancellationException

// Posts the finished game's result, then updates the point and ticket state from the response.
internal suspend fun postGameResultCoroutine(owner: ScratchLotteryFragment) {
    // Without a repository, the function returns before any loading indicator is shown, so nothing
    // has to be dismissed.
    val repository = owner.repository ?: return
    try {
        owner.showHostLoading("postGameResult")
        // If event is null, the !! throws here, and the catch below dismisses the loading and
        // shows the error.
        val response = repository.postBenefitGame(
            owner.eventId,
            owner.event!!.winningPoint,
            "L"
        )

        owner.dismissHostLoading("postGameResult")
        AdLog.logDebug(owner.logTag, "postGameResult response $response")
        when {
            response.result -> {
                // The response data is stored separately, so the current event still holds the
                // values of the game that was just played.
                owner.pendingEvent = response.data

                val beforeWinPoint   = owner.event?.winningPoint
                val beforeTrialPoint = owner.event?.trialPoint
                val beforeTotalPoint = owner.myPoint
                val afterWinPoint    = owner.pendingEvent?.winningPoint
                val afterTrialPoint  = owner.pendingEvent?.trialPoint
                val afterTotalPoint  = (owner.event?.winningPoint ?: 0) - (owner.event?.trialPoint ?: 0)
                AdLog.logDebug(
                    owner.logTag,
                    "postGameResult before [[ winPoint : $beforeWinPoint, trialPoint : $beforeTrialPoint, totalPoint : $beforeTotalPoint ]], after [[ winPoint : $afterWinPoint, trialPoint : $afterTrialPoint, totalPoint : $afterTotalPoint ]]"
                )

                // The point grows by the previous event's winningPoint minus trialPoint, not the
                // response's values. For example, 100 and 30 add 70.
                owner.currentCount++
                owner.playCount++

                owner.myPoint =
                    owner.myPoint + ((owner.event?.winningPoint ?: 0) - (owner.event?.trialPoint ?: 0))

                // The ticket counts are written onto the current event object, and each becomes 0
                // when the response has no data.
                owner.event?.ticketGetCount      = response.data?.ticketGetCount ?: 0
                owner.event?.ticketUseCount      = response.data?.ticketUseCount ?: 0
                owner.event?.ticketCurrentCount  = response.data?.ticketCurrentCount ?: 0
                owner.event?.ticketLimitCount    = response.data?.ticketLimitCount ?: 0

                owner.hostCallback?.showPointDialog(
                    owner.pendingEvent?.winningPoint ?: 0,
                    PostResultCallback(owner)
                )

                // Host callback
                if (!owner.location.isNullOrEmpty()) {
                    // Only hosts that set a location are notified, with the winning point that the
                    // server answered for this play, as the dialog shows.
                    CalleNiaManager.notifyGameComplete(owner.pendingEvent?.winningPoint ?: 0)
                }
            }
            // The code is compared as text, so this branch matches whatever type errorCode has, as
            // long as it prints as 1312.
            response.errorCode.toString() == "1312" -> {
                owner.hostCallback!!
                    .showBlackUserDialog(response.errorMessage ?: "Hacking warning code returned.")
            }
            else -> {
                owner.showError(
                    response.errorMessage ?: owner.getString(R.string.callenia_text_err_net)
                )
            }
        }
    } catch (e: Exception) {
        // Cancellation is rethrown so the coroutine stops normally, instead of the cancellation
        // being shown to the user as an error.
        if (e is CancellationException) throw e
        owner.dismissHostLoading("postGameResult exception")
        owner.showError(e.message)
    }
}
