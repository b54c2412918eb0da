/*
 * Calls StepManager.cancelStepDelayCheck, suspends three seconds, then clears isAccValid;
 * cancellation during the delay leaves the flag set.
 */
package com.callenia.pointcu.step

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class StepDelayCheckTask(private val stepManager: StepManager) {

    suspend operator fun invoke(it: CoroutineScope) {
        StepManager.cancelStepDelayCheck(stepManager)

        delay(3000)
        stepManager.isAccValid = false
    }
}
