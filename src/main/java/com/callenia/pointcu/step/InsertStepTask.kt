package com.callenia.pointcu.step

import com.callenia.pointcu.util.AdLog
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope

class InsertStepTask(
    private val key: String,
    private val stepManager: StepManager
) {

    /**
     * Returns without writing if appContext or preferences are unset. A failed write is logged;
     * cancellation is passed on.
     * key is passed both to insertStep and to the logged queryStepByDate.
     */
    suspend operator fun invoke(it: CoroutineScope) {
        try {
            val localContext = StepManager.appContext ?: return
            val localPreferences = StepManager.preferences ?: return
            val database = StepDatabase.provider.getDatabase(localContext)
            val totalSteps = localPreferences.getTotalSteps()
            database.insertStep(totalSteps, localPreferences.getTodayStepTime(), key)
            AdLog.logDebug(
                StepManager.getTag(stepManager),
                "insertOrUpdateDatabase() ${database.queryStepByDate(key)}"
            )
        } catch (e2: Exception) {
            if (e2 is CancellationException) throw e2
            AdLog.logError(StepManager.getTag(stepManager), "insertOrUpdateDatabase() exception : ${e2.message}")
        }
    }
}
