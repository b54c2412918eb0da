package com.callenia.pointcu.step

import com.callenia.pointcu.util.AdLog
import kotlinx.coroutines.CoroutineScope
import unnamed.StepDatabase

class InsertDatabaseLambda(
    private val key: String,
    private val stepManager: StepManager
) {

    /**
     * Returns without writing if appContext or preferences are unset. Any exception is swallowed.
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
        } catch (e2: Exception) { }
    }
}
