/*
 * Receives step counter callbacks for the service. Step events are only logged. A progress
 * callback is logged and makes the service launch an exit log with the step and duration.
 * Completion is logged only when global logging is on. A state change reads totals from step
 * preferences. When the state is a multiple of 30, it makes the service launch a step log with the
 * duration in milliseconds.
 */
package com.callenia.pointcu.service

import android.util.Log
import com.callenia.pointcu.step.StepListener
import com.callenia.pointcu.step.StepPreferences
import com.callenia.pointcu.util.AdLog
import com.callenia.pointcu.util.AdUtils
import com.callenia.pointcu.util.GlobalState

class StepEventListener(
    private val service: CalleNiaStepService
) : StepListener {
    override fun onStepEvent(
        step: Int,
        duration: Long,
        tag: String,
        isInitializing: Boolean
    ) {
        AdLog.logDebug("::onStepChange() isInit: ${isInitializing}, step: ${step}, time: ${AdUtils.formatDuration(duration)}" + "  [$tag]")

    }

    override fun onProgress(
        step: Int,
        duration: Long
    ) {

        AdLog.writeFileLog(
            service.applicationContext,
            Log.DEBUG,
            service.tag,
            "onDateChange() lastStep : $step, duration : $duration"
        )

        service.launchExitLog(step, duration, "onDateChange ($step/$duration)")


    }

    override fun onComplete() {
        if (GlobalState.logEnabled == true) {
            Log.d("calleniaSDK", "::onStepTargetComplete()")
        }
    }

    override fun onMessage(state: String) {

    }


    override fun onStateChange(state: Int) {

        val preferences = StepPreferences(service.applicationContext)
        val currentSteps = preferences.getTotalSteps()
        val totalSteps = preferences.getTotalSteps()
        // without a recorded step time, estimate 1.4 seconds per step
        val currentDurationSecs = if (preferences.getTodayStepTime() != 0L) {
            preferences.getTodayStepTime() / 1000
        } else {
            // For example, 1,000 steps gives 1,000 * 1400 / 1000 = 1,400 seconds.
            totalSteps * 1400L / 1000
        }


        AdLog.writeFileLog(
            service.applicationContext,
            Log.DEBUG,
            service.tag,
            "::onStepSectionChange($state), total : $currentSteps, totalSystem : $totalSteps"
        )
        // States 0, 30 and 60 pass this check and 45 does not; negative multiples of 30 pass as
        // well, since their remainder is 0.
        if (state % 30 == 0) {

            service.launchStepLog(
                totalSteps,
                currentDurationSecs * 1000,
                "onStepSectionChange ($currentSteps/$currentDurationSecs)"
            )
        }
    }
}
