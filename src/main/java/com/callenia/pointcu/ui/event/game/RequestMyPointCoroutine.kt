package com.callenia.pointcu.ui.event.game

import com.callenia.pointcu.R
import com.callenia.pointcu.util.AdLog

suspend fun ScratchLotteryFragment.requestMyPointCoroutine() {
    // A null viewRepository skips the request entirely, and no message or error is shown.
    viewRepository?.let { repo ->
        try {
            showMessage("requestMyPoint")
            val result = repo.requestMyPoint()
            sendHostMessage("requestMyPoint")
            if (result.result) {
                // A successful result without data counts as zero points.
                val totalCurrentPoint = result.data?.totalCurrentPoint ?: 0
                setLotteryIndex(totalCurrentPoint)
            } else {
                showErrorWithDefaults(getString(R.string.callenia_text_err_net))
            }
        } catch (ex: Exception) {
            AdLog.logError(TAG, "requestMyPoint exception : ${ex.message}")
            sendHostMessage("requestMyPoint exception")
            showErrorWithDefaults(ex.message)
        }
    }
}
