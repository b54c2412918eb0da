/*
 * Sends the mission ticket confirmation and turns the reply into UI. A success clears the pending
 * reward, stops back interception and shows the won points; confirming that dialog closes the
 * fragment. Failures end in a blocked-user dialog, a silent return or an error message, and leave
 * the reward flag and back callback as they were. Exceptions other than cancellation reset both
 * and show their message.
 */
package com.callenia.pointcu.ui.home

import com.callenia.pointcu.R
import com.callenia.pointcu.ui.base.CalleNiaBaseFragment
import com.callenia.pointcu.util.AdLog
import kotlinx.coroutines.CancellationException

/**
 * 미션 티켓 확인 코루틴
 */
suspend fun confirmMissionTicket(host: LotteryHomeFragment) {
    // Without a repository, nothing is requested and no loading is shown.
    val repository = host.repository ?: return

    try {
        host.showHostLoading("requestMissionTicketConfirm")
        val response = repository.requestMissionTicketConfirm()

        host.dismissHostLoading("requestMissionTicketConfirm")
        if (response.result) {
            host.backPressCallback.isEnabled = false

            host.rewardEarned = false

            host.hostCallback?.showPointDialog(
                response.data?.winPoint ?: 0,
                DialogConfirmHandler(host)
            )
        } else {
            var errorMessage: String? = null

            // The error code is compared as text and checked before resultCode, and this branch
            // requires hostCallback to be set.
            if (response.errorCode.toString() == "1312") {
                host.hostCallback!!
                    .run {
                        showBlackUserDialog(
                            response.errorMessage ?: "Hacking warning code returned."
                        )
                    }
                return
            }

            // Codes 2001 and 2003 return with no message, while 2002 shows the server's result
            // message.
            when (response.resultCode) {
                "2001" -> {
                    return
                }

                "2002" -> {
                    host.showError(
                        message = response.resultMessage,
                        from = "requestMissionTicketConfirm"
                    )

                    return
                }

                "2003" -> {
                    return
                }

                else -> {
                    errorMessage = when {
                        response.errorMessage != null -> response.errorMessage
                        else -> host.getString(R.string.callenia_text_err_net)
                    }
                }
            }
            host.showError(
                message = errorMessage!!,
                from = "requestMissionTicketConfirm"
            )
        }
    } catch (e: Exception) {
        // Rethrowing lets coroutine cancellation propagate instead of showing it as an error.
        if (e is CancellationException) throw e
        AdLog.logError(host.logTag, "requestMissionTicketConfirm exception : ${e.message}")
        host.backPressCallback.isEnabled = false
        host.rewardEarned = false

        host.dismissHostLoading("requestMissionTicketConfirm exception")
        host.showError(
            message = e.message,
            from = "requestMissionTicketConfirm"
        )
    }
}
