/*
 * Does nothing when invoked; the stored manager and the passed scope go unused.
 */
package com.callenia.pointcu.step

import kotlinx.coroutines.CoroutineScope

class NoopStepTask(
    private val stepManager: StepManager
) {

    suspend operator fun invoke(it: CoroutineScope) {

    }
}
