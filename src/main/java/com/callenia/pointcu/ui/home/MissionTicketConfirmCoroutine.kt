/*
 * Confirms a mission ticket through the repository and routes the response. A success shows the
 * host's point dialog with the won points and reloads step data. Error code 1312 shows the host's
 * black-user dialog. Result codes 2001 and 2003 end quietly, and 2002 shows the result message.
 * Any other failure shows the error message, or the network-error string when there is none.
 * Loading is dismissed before the response is checked, and again on an exception; a cancellation
 * is rethrown.
 */
package com.callenia.pointcu.ui.home

import com.callenia.pointcu.R
import com.callenia.pointcu.util.AdLog
import kotlinx.coroutines.CancellationException

internal suspend fun HomeFragment.requestMissionTicketConfirm() {
    val repository = repository ?: return
    try {
        showHostLoading("requestMissionTicketConfirm")
        val response = repository.requestMissionTicketConfirm()
        dismissHostLoading("requestMissionTicketConfirm")
        if (response.result) {
            val data = response.data
            // A response without data counts as zero points won.
            val winPoint = data?.winPoint ?: 0
            val listener = PointDialogClickListener()
            hostCallback?.showPointDialog(winPoint, listener)
            loadStepDataOnce()
                return
        }
        val errorCodeString = response.errorCode.toString()
        // The error code is compared in its string form, so it matches whatever errorCode prints
        // as 1312.
        if (errorCodeString == "1312") {
            val host = hostCallback!!
            val hackingText = if (response.errorMessage != null) {
                response.errorMessage
            } else {
                "Hacking warning code returned."
            }
            host.showBlackUserDialog(hackingText)
                return
        }
        val resultCode = response.resultCode
        val isHandled = resultCode == "2001" || resultCode == "2003"
        if (isHandled) {
                return
        }
        if (resultCode == "2002") {
            showError(
                message = response.resultMessage,
                from = "requestMissionTicketConfirm"
            )
                return
        }
        val msgBase = if (response.errorMessage != null) {
            response.errorMessage
        } else {
            getString(R.string.callenia_text_err_net)
        }
        showError(
            message = msgBase,
            from = "requestMissionTicketConfirm"
        )
    } catch (exception: Exception) {
        if (exception is CancellationException) throw exception
        AdLog.logError(logTag, "requestMissionTicketConfirm exception : ${exception.message}")
        dismissHostLoading("requestMissionTicketConfirm exception")
        showError(
            message = exception.message,
            from = "requestMissionTicketConfirm"
        )
    }
}
