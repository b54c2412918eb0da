/*
 * Repeats a BLE trigger inside a coroutine that the caller supplies: each pass waits, logs,
 * fetches the manager with the application context, and sends a startBleJob signal.
 */
package com.callenia.pointcu.service

import com.callenia.pointcu.CalleNiaState
import com.callenia.pointcu.util.AdLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class BleStepJob(private val service: CalleNiaStepService) {

    suspend fun run(scope: CoroutineScope) {
        var count = 0
        val maxCount = Integer.MAX_VALUE
        // The counter ends the loop only after Integer.MAX_VALUE passes.
        while (count < maxCount) {
            // 10 * 60 * 1000 = 600,000 ms, which is ten minutes between passes.
            delay(10 * 60 * 1000L)
            AdLog.logDebug(scope::class.java.simpleName, "[KT] startBleJob()")

            CalleNiaState.calleNiaManager.getInstanceWithContext(service.applicationContext)
            CalleNiaState.sendKtBle("startBleJob")
            count++
        }
    }
}
