/*
 * Loads mission ticket data and either applies it to the home UI or reacts to the result code. No
 * loading indicator is shown before this request, yet one is dismissed on an exception. A 2003
 * result is ignored. A 2001 result reinitialises the mission and runs login, unless forceLoginFlow
 * is set. A 2002 result shows its message only when the ticket count differs from the limit.
 */
package com.callenia.pointcu.ui.home

import android.content.Context
import com.callenia.pointcu.R
import com.callenia.pointcu.util.AdLog
import kotlinx.coroutines.CancellationException

internal suspend fun HomeFragment.requestMissionTicket(
    context: Context,
    forceLoginFlow: Boolean,
) {
    val repository = repository ?: return
    try {
        val response = repository.requestMission(context)
        if (response.result) {
            setMissionData(response.data)
            updateUiProgress("requestMissionTicket()")
            updateStepMissionUi()
        } else {
            when (response.resultCode) {
                "2003" -> {
                    // no-op
                }
                "2001" -> {
                    // With forceLoginFlow set, a 2001 result ends with no further action.
                    if (!forceLoginFlow) {
                        repository.requestMissionInitialize()
                        requestLogin()
                    }
                }
                "2002" -> {
                    val ticketCount = response.data?.ticketCount
                    val maxTicketCount = response.data?.ticketLimitCount
                    // If data is missing, both counts are null and compare equal, so no error
                    // shows. For example, 3 of 5 tickets shows the message, while 5 of 5 stays
                    // silent.
                    if (ticketCount != maxTicketCount) {
                        showError(
                            message = response.resultMessage,
                            from = "requestMissionTicket"
                        )
                    }
                }
                else -> {
                    showError(
                        message = getString(R.string.callenia_text_err_net),
                        from = "requestMissionTicket"
                    )
                }
            }
        }
    } catch (exception: Exception) {
        if (exception is CancellationException) throw exception
        AdLog.logError(logTag, "requestMissionTicket exception : ${exception.message}")
        dismissHostLoading("requestMissionTicket exception")
        showError(
            message = exception.message,
            from = "requestMissionTicket"
        )
    }
}
