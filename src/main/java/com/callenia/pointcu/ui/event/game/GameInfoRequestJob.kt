/*
 * Loads the roulette event's info for an EventRouletteFragment and applies it to the fragment's
 * state and views. execute shows the host loading indicator, requests the benefit info, and then
 * does one of two things: it stores the data and refreshes the images, the try button and the
 * ticket animation, or it shows an error dialog. Failures in the request or in the handling both
 * go through handleException. With a non-empty location, the host is told about each load failure.
 */
package com.callenia.pointcu.ui.event.game

import com.callenia.pointcu.CalleNiaManager
import com.callenia.pointcu.util.AdLog
import kotlinx.coroutines.CancellationException

class GameInfoRequestJob(
    private val fragment: EventRouletteFragment
) {

    suspend fun execute() {
        // With no repository the job does nothing, not even show the loading indicator.
        val repository = fragment.repository ?: return

        val response = try {
            fragment.showHostLoading("requestGameInfo")

            val location = fragment.location
            // The kind argument is "R" only for a non-empty location. A null or empty location
            // sends null.
            repository.requestBenefitInfo(
                fragment.eventId,
                if (!location.isNullOrEmpty()) "R" else null
            )
        } catch (e: Exception) {
            handleException(e)
            // Returning here keeps the response handling below from running without a response.
            return
        }

        try {
            // Loading is dismissed first, so the dialog in either branch shows without it.
            fragment.dismissHostLoading("requestGameInfo")
            AdLog.logDebug(fragment.logTag, "requestGameInfo response $response")

            // Result codes 1704, 1705 and 1706 are handled like success, so their data is still
            // applied.
            if (response.result
                || response.resultCode == "1704"
                || response.resultCode == "1705"
                || response.resultCode == "1706"
            ) {
                val location = fragment.location
                if (!location.isNullOrEmpty()) {
                    // With a location, the event id comes from the server, or 0 when no data came
                    // back.
                    fragment.eventId = response.data?.id ?: 0
                }

                fragment.rouletteData = response.data
                // Missing data resets the participation count to 0 rather than keeping the old
                // value.
                fragment.currentCount = response.data?.currentParticipate ?: 0

                fragment.updateRouletteImages()
                fragment.updateTryButtonText()
                fragment.updateTryButtonEnable()
                fragment.refreshTicketAnimation()

            } else {
                fragment.showError(
                    message = response.resultMessage,
                    listener = GameInfoErrorDialogListener(fragment)
                )

                val location = fragment.location
                if (!location.isNullOrEmpty()) {
                    // A resultCode that is not numeric makes toInt throw, and the outer catch then
                    // passes it to handleException.
                    CalleNiaManager.notifyGameLoadFail(
                        response.resultCode?.toInt() ?: -1,
                        "조회 결과 없음"
                    )
                }
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }

    /**
     * Exceptions other than a cancellation use the exit listener, and with a location the host is
     * told the load failed with code -1.
     */
    private fun handleException(e: Exception) {
        // Cancellation is rethrown so the coroutine stops instead of showing an error dialog.
        if (e is CancellationException) throw e
        fragment.dismissHostLoading("requestGameInfo exception")
        fragment.showError(
            message = e.message,
            listener = GameExitDialogListener(fragment)
        )

        val location = fragment.location
        if (!location.isNullOrEmpty()) {
            CalleNiaManager.notifyGameLoadFail(
                -1,
                e.message ?: "occur exception"
            )
        }
    }
}
