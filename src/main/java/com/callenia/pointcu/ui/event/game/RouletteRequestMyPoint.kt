/*
 * Fetches the user's point total into myPoint, showing a loading indicator during the call and a
 * confirm dialog on failure or exception.
 */
package com.callenia.pointcu.ui.event.game

import com.callenia.pointcu.R
import com.callenia.pointcu.util.AdLog
import kotlinx.coroutines.CancellationException

/**
 *  사용자 포인트 현황 데이터 처리
 */
suspend fun RouletteFragment.requestMyPoint() {
    val repo = repository ?: return

    try {
        this@requestMyPoint.showLoading("requestMyPoint")

        val response = repo.requestMyPoint()

        this@requestMyPoint.dismissLoading("requestMyPoint")

        if (response.result )
            // A successful response without data sets myPoint to 0.
            this@requestMyPoint.myPoint = response.data?.totalCurrentPoint ?: 0
        else
            this@requestMyPoint.showConfirmDialog(this@requestMyPoint.getString(R.string.callenia_text_err_net))

    } catch (e: Exception) {
        // Cancellation is rethrown; other exceptions are logged and show their message.
        if (e is CancellationException) throw e
        AdLog.logError(logTag, "requestMyPoint exception : ${e.message}")
        this@requestMyPoint.dismissLoading("requestMyPoint exception")
        this@requestMyPoint.showConfirmDialog(e.message.orEmpty())
    }
}
