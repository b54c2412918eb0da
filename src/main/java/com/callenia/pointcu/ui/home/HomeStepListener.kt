/*
 * Passes step events from the step module into HomeFragment; only completion and step-count
 * changes do anything, and the other three callbacks are empty.
 */
package com.callenia.pointcu.ui.home

import androidx.lifecycle.lifecycleScope
import com.callenia.pointcu.step.StepListener
import com.callenia.pointcu.step.StepPreferences
import com.callenia.pointcu.util.AdLog
import kotlinx.coroutines.launch

internal class HomeStepListener(private val home: HomeFragment) : StepListener {
    override fun onStateChange(state: Int) {
    }

    override fun onMessage(state: String) {
    }

    override fun onProgress(progress: Int, elapsedMillis: Long) {
    }

    override fun onComplete() {
        AdLog.logDebug(home.logTag, "onStepTargetComplete() " + home.stepCount)
        // Loading runs in the fragment's lifecycle scope, so it is cancelled along with that
        // lifecycle.
        home.lifecycleScope.launch { home.loadStepDataOnce() }
    }

    override fun onStepEvent(stepCount: Int, elapsedMillis: Long, tag: String, isDefault: Boolean) {
        val context = home.hostContext
        // With a context, the stored total from StepPreferences replaces the event's count, which
        // is used only when no host context is available.
        if (context != null) {
            home.stepCount = StepPreferences(context).getTotalSteps()
        } else {
            home.stepCount = stepCount
        }
        AdLog.logDebug(home.logTag, "onStepChange() " + home.stepCount)
        home.updateEarningsUi()
        home.updateUiProgress("initSteps")
    }
}
