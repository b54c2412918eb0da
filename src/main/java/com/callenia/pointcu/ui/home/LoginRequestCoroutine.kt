package com.callenia.pointcu.ui.home

import com.callenia.pointcu.CalleNiaState
import com.callenia.pointcu.R
import com.callenia.pointcu.data.Repository
import com.callenia.pointcu.util.AdLog
import kotlinx.coroutines.CancellationException

/**
 * A successful login enables the service only when Repository reports the user as joined;
 * otherwise the mission list is loaded. Exceptions other than a cancellation are logged, reported
 * to the host and shown.
 */
internal suspend fun HomeFragment.requestLogin() {
    val repository = repository ?: return
    try {
        showHostLoading("requestLogin")
        val response = repository.requestLogin()
        dismissHostLoading("requestLogin")

        AdLog.logDebug(logTag, "login result : $response")

        if (response.result) {
            if (Repository.isMemberRegistered) {
                if (this.repository != null) {
                    Repository.serviceUse = true
                }
                serviceEnabled = true
                // Detach the listener so that checking the switch does not trigger it
                serviceSwitch?.setOnCheckedChangeListener(null)
                serviceSwitch?.isChecked = true
                serviceSwitch?.setOnCheckedChangeListener(switchListener)
                checkPermission()
                CalleNiaState.startPointCuServiceOnly("requestLogin")

                registerStepListener("requestLogin")
                requestHomeInfoFrom("requestLogin()")
            } else {
                requestJoin()
            }
        } else {
            // Every failed login shows the generic network error; the server message is never used
            // here.
            val errMsg = getString(R.string.callenia_text_err_net)
            showError(
                message = errMsg,
                from = "requestLogin"
            )
        }
    } catch (exception: Exception) {
        // A cancelled scope (the screen is gone) is no login error: the cancellation goes on.
        if (exception is CancellationException) throw exception
        AdLog.logError(logTag, "login exception : ${exception.message}")
        dismissHostLoading("requestLogin exception")
        showError(
            message = exception.message,
            from = "requestLogin"
        )
    }
}
