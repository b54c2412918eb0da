package com.callenia.pointcu.service

import android.content.Context

class DependencyProvider {
    fun provide(context: Context): StepNotifier {
        // Double-checked locking builds one notifier; the context is stored and the channel
        // created only on first use, later context arguments are ignored.
        return StepNotifier.instance2 ?: synchronized(this) {
            StepNotifier.instance2 ?: StepNotifier().also {
                StepNotifier.context = context
                StepNotifier.instance2 = it
                StepNotifier.createNotificationChannel2()
            }
        }
    }
}
