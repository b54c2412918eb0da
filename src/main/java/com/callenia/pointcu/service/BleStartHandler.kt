/*
 * Runs the BLE start sequence on this handler's looper thread when a message with code 417
 * arrives, and ignores every other message code.
 */
package com.callenia.pointcu.service

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.callenia.pointcu.CalleNiaState
import com.callenia.pointcu.util.AdLog

class BleStartHandler(
    private val service: CalleNiaStepService,
    looper: Looper
) : Handler(looper) {

    override fun handleMessage(msg: Message) {
        // message code that starts the BLE work
        if (msg.what == 417) {
            AdLog.logDebug(BleStartHandler::class.java.simpleName, "[KT] startBleHandler()")
            service.startBleHandler()
            // The manager instance is fetched with the application context before the BLE signal
            // is sent, and the returned value is not kept.
            CalleNiaState.calleNiaManager.getInstanceWithContext(service.applicationContext)
            CalleNiaState.sendKtBle("startBleHandler")
        }
    }
}
