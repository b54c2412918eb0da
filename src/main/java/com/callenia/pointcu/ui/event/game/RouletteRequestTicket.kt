package com.callenia.pointcu.ui.event.game

import com.callenia.pointcu.R
import com.callenia.pointcu.util.AdLog
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.CancellationException

/**
 * 티켓 요청 코루틴
 */
internal suspend fun RouletteFragment.requestTicket() {
    // Without a repository the request is skipped silently, and no loading indicator is shown.
    val repo = repository ?: return
    try {
        showLoading("requestTicket")
        val response = repo.requestTicket(eventId)
        // Loading is closed before the result is checked, so both branches run with it hidden; the
        // catch closes it separately.
        dismissLoading("requestTicket")

        if (response.result) {
            // If data is null the counts stay unchanged, but the button update and dialog still
            // follow.
            response.data?.let { data ->
                event?.ticketGetCount     = data.ticketGetCount
                event?.ticketUseCount     = data.ticketUseCount
                event?.ticketCurrentCount = data.ticketCurrentCount
                event?.ticketLimitCount   = data.ticketLimitCount
            }
            updateTryButtonEnable()
            updateTicketStartAnimation()

            AdLog.logDebug(logTag, "showTicketGetDialog()")

            // 300ms 후 UI 스레드에서 티켓 획득 다이얼로그 표시
            val timer = Timer()
            timer.schedule(object : TimerTask() {
                override fun run() {
                    // The timer fires on a background thread, so the dialog is posted to the UI
                    // thread; no dialog appears when activity is null. The timer's thread ends here.
                    activity?.runOnUiThread(ShowTicketDialogTask(this@requestTicket))
                    timer.cancel()
                }
            }, 300)
        } else {
            showConfirmDialog(getString(R.string.callenia_text_err_net))
        }
    } catch (e: Exception) {
        if (e is CancellationException) throw e
        dismissLoading("requestTicket exception")
        showConfirmDialog(e.message.orEmpty())
    }
}
