/*
 * Fetches the user's point total through the fragment's repository and shows a loading indicator
 * around the request. A false result or a thrown call shows an error dialog instead. It returns at
 * once when the fragment has no repository.
 */
package com.callenia.pointcu.ui.event.game

import com.callenia.pointcu.R
import com.callenia.pointcu.util.AdLog
import kotlinx.coroutines.CancellationException

/**
 * Stores totalCurrentPoint as the fragment's myPoint, or 0 when data is missing.
 */
class MyPointLoader(private val gameFragment: LotteryFragment) {
    suspend fun loadMyPoint() {
        val repo = gameFragment.repository ?: return

        try {
            gameFragment.showLoading("requestMyPoint")
            val response = repo.requestMyPoint()
            gameFragment.dismissLoading("requestMyPoint")

            if (response.result) {
                gameFragment.myPoint = response.data?.totalCurrentPoint ?: 0
            } else {
                gameFragment.showError(gameFragment.getString(R.string.callenia_text_err_net))
            }
        } catch (e: Exception) {
            // Cancellation is rethrown so a cancelled coroutine ends without logging or an error
            // dialog.
            if (e is CancellationException) throw e
            AdLog.logError(gameFragment.logTag, "requestMyPoint exception : ${e.message}")
            gameFragment.dismissLoading("requestMyPoint exception")
            gameFragment.showError(e.message)
        }
    }
}
