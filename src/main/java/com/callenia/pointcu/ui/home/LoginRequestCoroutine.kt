package com.callenia.pointcu.ui.home

import com.callenia.pointcu.R
import com.callenia.pointcu.data.Repository
import com.callenia.pointcu.util.AdLog

/**
 * A successful login enables the service only when Repository reports the user as joined;
 * otherwise the mission list is loaded. Exceptions are logged, reported to the host and shown.
 */
internal suspend fun HomeFragment.requestLogin() {
    val repository = getRepository() ?: return
    try {
        setTitleText("requestLogin")
        val response = repository.requestLogin()
        sendHostMessage("requestLogin")

        AdLog.logDebug(getLogTag(), "login result : $response")

        if (response.result) {
            if (Repository.isJoined()) {
                if (getRepository() != null) {
                    Repository.setServiceUse(true)
                }
                setServiceEnabled(true)
                // Detach the listener so that checking the switch does not trigger it
                getServiceSwitch()?.setOnCheckedChangeListener(null)
                getServiceSwitch()?.setChecked(true)
                getServiceSwitch()?.setOnCheckedChangeListener(getSwitchListener())
                checkPermission2()

                registerStepListenerFrom("requestLogin")
                requestHomeInfoFrom("requestLogin()")
            } else {
                loadMissionList()
            }
        } else {
            // Every failed login shows the generic network error; the server message is never used
            // here.
            val errMsg = getString(R.string.callenia_text_err_net)
            showErrorWithDefaults(
                message = errMsg,
                source = "requestLogin"
            )
        }
    } catch (exception: Exception) {
        AdLog.logError(getLogTag(), "login exception : ${exception.message}")
        sendHostMessage("requestLogin exception")
        showErrorWithDefaults(
            message = exception.message,
            source = "requestLogin"
        )
    }
}
