package com.callenia.pointcu.service

import android.util.Log
import com.callenia.pointcu.step.StepManager
import com.callenia.pointcu.step.StepManagerProvider
import com.callenia.pointcu.util.AdLog
import com.callenia.pointcu.util.AdUtils

class DayChangeHandler(
    private val service: CalleNiaStepService
) {
    fun onDayChange2() {
        // Falls back to the provider's instance when the service holds no step counter.
        val stepCounter = service.stepCounter
            ?: StepManagerProvider.getInstance(service.applicationContext)

        StepManager.resetDayOf(stepCounter)

        CalleNiaStepService.initPrefsCache(service)
        CalleNiaStepService.ignoreServiceH(service)
        CalleNiaStepService.updateSoundMillis(service)


        // Read after updateSoundMillis and before setStartSoundMillis and resetSoundMillis, so the
        // logged total is the value before the reset.
        val todayRecordMillis = CalleNiaStepService.getTotalSoundMillis(service)

        CalleNiaStepService.setStartSoundMillis(service)
        CalleNiaStepService.resetSoundMillis(service)

        AdLog.writeFileLog(
            service.applicationContext,
            Log.WARN,
            service.TAG,
            "::onDayChange() todayRecordMillis : ${
                AdUtils.formatDuration(todayRecordMillis)
            }"
        )
    }
}
