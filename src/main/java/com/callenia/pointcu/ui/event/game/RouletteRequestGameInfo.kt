/*
 * Loads the roulette event from the repository. On success, or on result codes 1704, 1705 or 1706,
 * it stores the event and refreshes the images, the try button and the ticket animation.
 * Otherwise, or on an exception, it shows a dialog that closes the fragment when dismissed. When a
 * location is set, it also reports the load failure to CalleNiaManager.
 */
package com.callenia.pointcu.ui.event.game

import com.callenia.pointcu.CalleNiaManager
import com.callenia.pointcu.util.AdLog
import kotlinx.coroutines.CancellationException

/**
 * 룰렛 게임 정보 조회
 */
suspend fun RouletteFragment.requestGameInfo() {
    val repo = repository ?: return

    try {
        this@requestGameInfo.showLoading("requestGameInfo")

        val response = repo.requestBenefitInfo(
            this@requestGameInfo.eventId,
            this@requestGameInfo.location?.isNotEmpty()?.let {
                if (it) "R" else null
            }
        )

        this@requestGameInfo.dismissLoading("requestGameInfo")

        AdLog.logDebug(logTag, "requestGameInfo response $response")

        if (response.result || response.resultCode == "1704" || response.resultCode == "1705" || response.resultCode == "1706") {
            //게임아이디를 입수처리해준다.
            if (this@requestGameInfo.location?.isNotEmpty() == true) {
                // When a location is set, the event id comes from the response, or is 0 when no
                // data is returned.
                this@requestGameInfo.eventId = response.data?.id ?: 0
            }

            this@requestGameInfo.event = response.data
            // currentCount defaults to 0 when the response has no data.
            this@requestGameInfo.currentCount = response.data?.currentParticipate ?: 0

            this@requestGameInfo.updateRouletteImages()
            this@requestGameInfo.updateTryButtonText()
            this@requestGameInfo.updateTryButtonEnable()
            this@requestGameInfo.updateTicketStartAnimation()
        } else {
            this@requestGameInfo.showConfirmDialog(response.resultMessage.orEmpty(), GameInfoErrorListener(this@requestGameInfo))
            if( this@requestGameInfo.location?.isNotEmpty() == true ) {
                CalleNiaManager.notifyGameLoadFail(response.resultCode?.toInt() ?: -1, "조회 결과 없음")
            }
        }
    } catch (e: Exception) {
        // Cancellation is rethrown instead of being reported as a load failure.
        if (e is CancellationException) throw e
        this@requestGameInfo.dismissLoading("requestGameInfo exception")
        this@requestGameInfo.showConfirmDialog(e.message.orEmpty(), ExceptionDialogListener(this@requestGameInfo))
        if( this@requestGameInfo.location?.isNotEmpty() == true ) {
            CalleNiaManager.notifyGameLoadFail(-1, e.message ?: "occur exception")
        }
    }
}
