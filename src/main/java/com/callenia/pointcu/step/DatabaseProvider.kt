/*
 * Hands out one shared StepDatabase: checks the volatile instance, then rechecks under a lock so
 * concurrent callers don't create two.
 */
package com.callenia.pointcu.step

import android.content.Context

class DatabaseProvider {
    fun getDatabase(context: Context): StepDatabase {
        return StepDatabase.instance ?: synchronized(this) {
            StepDatabase.instance ?: StepDatabase(context.applicationContext).also {
                StepDatabase.instance = it
            }
        }
    }
}
