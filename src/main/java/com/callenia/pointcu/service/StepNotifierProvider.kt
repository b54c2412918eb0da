/*
 * Lazily creates the single StepNotifier under a lock. Only the first caller's context is stored,
 * and only then is the channel created.
 */
package com.callenia.pointcu.service

import android.content.Context

class StepNotifierProvider {
    fun provide(context: Context): StepNotifier {
        return StepNotifier.instance ?: synchronized(this) {
            StepNotifier.instance ?: StepNotifier().also {
                StepNotifier.context = context
                StepNotifier.instance = it
                StepNotifier.createNotificationChannel()
            }
        }
    }
}
