package com.callenia.pointcu.ui.home

import com.callenia.pointcu.CalleNiaState
import com.callenia.pointcu.R
import com.callenia.pointcu.data.Repository
import com.callenia.pointcu.util.AdLog
import kotlinx.coroutines.CancellationException

/**
 * Sends a join request and, on success, turns the service on and reloads home data. Returns
 * silently without a repository or host activity; exceptions other than a cancellation are logged,
 * reported to the host and shown.
 */
internal suspend fun HomeFragment.requestJoin() {
    val repository = repository ?: return
    try {
        showHostLoading("requestJoin")
        val activity = hostCallback ?: return
        val response = repository.requestJoin(activity, "")
        dismissHostLoading("requestJoin")

        AdLog.logDebug(logTag, "join result : $response")

        if (response.result) {
            if (this.repository != null) {
                Repository.serviceUse = true
            }
            serviceEnabled = true
            // Detach the listener so that checking the switch does not trigger it
            serviceSwitch?.setOnCheckedChangeListener(null)
            serviceSwitch?.isChecked = true
            serviceSwitch?.setOnCheckedChangeListener(switchListener)
            checkPermission()
            CalleNiaState.startPointCuServiceOnly("requestJoin")

            registerStepListener("requestJoin")
            requestHomeInfoFrom("requestJoin()")
        } else {
            if (response.errorCode == 4) {
                // Error code 4 is not shown as an error; home info is loaded instead.
                RequestHomeInfoJob(this, HomeEvent.INIT, activity).execute()
            } else {
                // An empty server message falls back to the generic network error text.
                val msgBase = if (response.errorMessage.isNotEmpty()) {
                    response.errorMessage
                } else {
                    getString(R.string.callenia_text_err_net)
                }
                showError(msgBase)
            }
        }
    } catch (exception: Exception) {
        // A cancelled scope (the screen is gone) is no join error: the cancellation goes on.
        if (exception is CancellationException) throw exception
        AdLog.logError(logTag, "join exception : ${exception.message}")
        dismissHostLoading("requestJoin exception")
        showError(exception.message)
    }
}
