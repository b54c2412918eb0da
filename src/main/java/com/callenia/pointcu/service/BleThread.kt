/*
 * Runs a loop while the step service's threadRunning flag stays true. Each pass initializes the
 * CalleNia manager with the application context, calls CalleNiaState.sendKtBle with
 * "startBleThread", and then sleeps before repeating.
 */
package com.callenia.pointcu.service

import android.annotation.SuppressLint
import com.callenia.pointcu.CalleNiaState
import com.callenia.pointcu.util.AdLog

@SuppressLint("MissingPermission")
class BleThread(val service: CalleNiaStepService) : Thread() {
    override fun run() {
        while (service.threadRunning) {
            if (interrupted()) break
            AdLog.logWarn(BleThread::class.java.simpleName, "[KT] startBleThread()")
            CalleNiaState.calleNiaManager.getInstanceWithContext(service.applicationContext)
            CalleNiaState.sendKtBle("startBleThread")
            // 600000 ms is ten minutes. An interrupt during the sleep is only logged and clears
            // the interrupt status, so the loop goes on until threadRunning is false or
            // interrupted() catches an interrupt that arrives outside the sleep.
            try {
                sleep(600000L)
            } catch (e: InterruptedException) {
                AdLog.logError(BleThread::class.java.simpleName, "[KT] stopBleThread() InterruptedException")
            }
        }
        AdLog.logError(BleThread::class.java.simpleName, "[KT] stopBleThread() thread end")
    }
}
