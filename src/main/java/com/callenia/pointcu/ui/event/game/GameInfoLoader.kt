/*
 * Fetches the event's benefit info through the fragment's repository and copies it into the
 * fragment, then refreshes the images and the start button. A failed result or an exception shows
 * an error dialog instead. It returns at once when the fragment has no repository. Location
 * requests send "L" as the second argument, take their event id from the response, and report
 * failures to CalleNiaManager.
 */
package com.callenia.pointcu.ui.event.game

import com.callenia.pointcu.CalleNiaManager
import com.callenia.pointcu.util.AdLog
import kotlinx.coroutines.CancellationException

/**
 * 게임 정보 로드
 */
class GameInfoLoader(private val gameFragment: LotteryFragment) {

    suspend fun loadGameInfo() {
        val repo = gameFragment.repository ?: return

        try {
            gameFragment.showLoading("requestGameInfo")
            val response = repo.requestBenefitInfo(gameFragment.eventId, if(!gameFragment.location.isNullOrEmpty()) "L" else null)
            gameFragment.dismissLoading("requestGameInfo")

            AdLog.logDebug(gameFragment.logTag, "requestGameInfo response $response")

            // Result codes 1704, 1705 and 1706 are handled like success, so their data still fills
            // the fragment even though result is false.
            if (response.result || response.resultCode == "1704" || response.resultCode == "1705" || response.resultCode == "1706") {
                if(!gameFragment.location.isNullOrEmpty()){
                    gameFragment.eventId = response.data?.id ?: 0
                }

                gameFragment.eventInfo = response.data
                gameFragment.currentCount = response.data?.currentParticipate ?: 0

                gameFragment.updateImages()

                gameFragment.updateStartButton("requestGameInfo")

            } else {
                gameFragment.showError(response.resultMessage, LotteryErrorDialogListener(gameFragment))

                if(!gameFragment.location.isNullOrEmpty()){
                    CalleNiaManager.notifyGameLoadFail(response.resultCode?.toInt() ?: -1, "조회 결과 없음")
                }
            }
        } catch (e: Exception) {
            // Cancellation is rethrown so a cancelled load shows no error dialog.
            if (e is CancellationException) throw e
            gameFragment.dismissLoading("requestGameInfo exception")
            gameFragment.showError(e.message, LotteryErrorDialogListener(gameFragment))

            // Only location requests report failures to CalleNiaManager, always with code -1 here.
            if(!gameFragment.location.isNullOrEmpty()){
                CalleNiaManager.notifyGameLoadFail(-1, e.message ?: "occur exception")
            }
        }
    }
}
