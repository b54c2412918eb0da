/*
 * Resets per-day state when the date changes. It clears the step counter's day and reloads the
 * service's preference cache. It then adds the running sound time into the total, logs that total,
 * and restarts sound timing from zero.
 */
package com.callenia.pointcu.service

import android.util.Log
import com.callenia.pointcu.step.StepManager
import com.callenia.pointcu.step.StepManagerProvider
import com.callenia.pointcu.util.AdLog
import com.callenia.pointcu.util.AdUtils

class DayChangeHandler(
    private val service: CalleNiaStepService
) {
    fun onDayChange() {
        // Uses the provider's shared instance when the service holds no counter.
        val stepCounter = service.stepCounter
            ?: StepManagerProvider.getInstance(service.applicationContext)

        StepManager.resetDayOf(stepCounter)

        service.initPrefsCache()
        service.accumulateSoundMillis()


        // Read after accumulateSoundMillis and before markSoundStart and resetSoundMillis, so the
        // logged total is the value before the reset.
        val todayRecordMillis = service.getTotalSoundMillis()

        service.markSoundStart()
        service.resetSoundMillis()

        AdLog.writeFileLog(
            service.applicationContext,
            Log.WARN,
            service.tag,
            "::onDayChange() todayRecordMillis : ${
                AdUtils.formatDuration(todayRecordMillis)
            }"
        )
    }
}
