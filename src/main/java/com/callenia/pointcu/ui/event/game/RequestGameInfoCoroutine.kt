/*
 * Requests the benefit info for eventId, shows the host's loading indicator while it runs, and
 * loads the response into the fragment. A success, or one of three accepted result codes, sets
 * event and currentCount and refreshes the images and the start button. Any other outcome shows an
 * error dialog, and the host is notified when a location is set.
 */
package com.callenia.pointcu.ui.event.game

import com.callenia.pointcu.CalleNiaManager
import com.callenia.pointcu.util.AdLog
import kotlinx.coroutines.CancellationException

// Loads the game info for the current content and refreshes the screen from it.
internal suspend fun requestGameInfoCoroutine(owner: ScratchLotteryFragment) {
    val repository = owner.repository ?: return
    try {
        owner.showHostLoading("requestGameInfo")
        val response = repository.requestBenefitInfo(
            owner.eventId,
            if (!owner.location.isNullOrEmpty()) {
                "L"
            } else null
        )

        owner.dismissHostLoading("requestGameInfo")
        AdLog.logDebug(owner.logTag, "requestGameInfo response $response")
        // Result codes 1704, 1705 and 1706 are handled like a success, so their data still fills
        // the screen.
        if (response.result
                || response.resultCode == "1704"
                || response.resultCode == "1705"
                || response.resultCode == "1706") {
            if (!owner.location.isNullOrEmpty()) {
                // With a location set, the id comes from the server, and it becomes 0 when the
                // response has no data.
                owner.eventId = response.data?.id ?: 0
            }
            owner.event = response.data
            owner.currentCount = response.data?.currentParticipate ?: 0
            owner.updateLotteryImages()
            owner.hostCallback?.runOnUiThread { owner.updateStartButton("requestGameInfo") }
        } else {
            // GameErrorDialogListener makes the dialog's OK button finish the host activity or
            // close this fragment.
            owner.showError(response.resultMessage, GameErrorDialogListener(owner))
            if (!owner.location.isNullOrEmpty()) {
                CalleNiaManager.notifyGameLoadFail(
                    response.resultCode?.toInt() ?: -1,
                    "\uc870\ud68c \uacb0\uacfc \uc5c6\uc74c"
                )
            }
        }
    } catch (e: Exception) {
        // Rethrowing keeps cancellation from being reported to the host as a load failure.
        if (e is CancellationException) throw e
        owner.dismissHostLoading("requestGameInfo exception")
        owner.showError(e.message, GameErrorDialogListener(owner))
        if (!owner.location.isNullOrEmpty()) {
            CalleNiaManager.notifyGameLoadFail(-1, e.message ?: "occur exception")
        }
    }
}
