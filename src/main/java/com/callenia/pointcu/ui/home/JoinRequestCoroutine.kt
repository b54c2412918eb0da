package com.callenia.pointcu.ui.home

import com.callenia.pointcu.R
import com.callenia.pointcu.data.Repository
import com.callenia.pointcu.util.AdLog

/**
 * Sends a join request and, on success, turns the service on and reloads home data. Returns
 * silently without a repository or host activity; exceptions are logged, reported to the host and
 * shown.
 */
internal suspend fun HomeFragment.requestJoin() {
    val repository = getRepository() ?: return
    try {
        setTitleText("requestJoin")
        val activity = getHostActivity() ?: return
        val response = repository.requestJoin(activity, "")
        sendHostMessage("requestJoin")

        AdLog.logDebug(getLogTag(), "join result : $response")

        if (response.result) {
            if (getRepository() != null) {
                Repository.setServiceUse(true)
            }
            setServiceEnabled(true)
            // Detach the listener so that checking the switch does not trigger it
            getServiceSwitch()?.setOnCheckedChangeListener(null)
            getServiceSwitch()?.setChecked(true)
            getServiceSwitch()?.setOnCheckedChangeListener(getSwitchListener())
            checkPermission2()

            registerStepListenerFrom("requestJoin")
            requestHomeInfoFrom("requestJoin()")
        } else {
            if (response.errorCode == 4) {
                // Error code 4 is not shown as an error; home info is loaded instead.
                loadHomeInfoAsync()
            } else {
                // An empty server message falls back to the generic network error text.
                val msgBase = if (response.errorMessage.isNotEmpty()) {
                    response.errorMessage
                } else {
                    getString(R.string.callenia_text_err_net)
                }
                showErrorWithDefaults(msgBase)
            }
        }
    } catch (exception: Exception) {
        AdLog.logError(getLogTag(), "join exception : ${exception.message}")
        sendHostMessage("requestJoin exception")
        showErrorWithDefaults(exception.message)
    }
}
