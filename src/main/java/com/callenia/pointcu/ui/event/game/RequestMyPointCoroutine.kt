/*
 * Fetches the user's point total through the fragment's repository and stores it in myPoint,
 * showing host loading around the call and reporting failures with showError. Nothing happens when
 * repository is null.
 */
package com.callenia.pointcu.ui.event.game

import com.callenia.pointcu.R
import com.callenia.pointcu.util.AdLog
import kotlinx.coroutines.CancellationException

suspend fun ScratchLotteryFragment.requestMyPointCoroutine() {
    repository?.let { repo ->
        try {
            showHostLoading("requestMyPoint")
            val result = repo.requestMyPoint()
            dismissHostLoading("requestMyPoint")
            if (result.result) {
                // A successful response without data sets myPoint to 0.
                val totalCurrentPoint = result.data?.totalCurrentPoint ?: 0
                myPoint = totalCurrentPoint
            } else {
                showError(getString(R.string.callenia_text_err_net))
            }
        } catch (ex: Exception) {
            // Cancellation is rethrown so the coroutine stops instead of being reported as an
            // error.
            if (ex is CancellationException) throw ex
            AdLog.logError(logTag, "requestMyPoint exception : ${ex.message}")
            dismissHostLoading("requestMyPoint exception")
            showError(ex.message)
        }
    }
}
