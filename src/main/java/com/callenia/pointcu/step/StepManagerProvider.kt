/*
 * Creates the StepManager kept in StepManager.instance with double-checked locking, and stops and
 * resets it again. getOrCreateInstance fills StepManager's shared appContext and preferences
 * before initStepManager runs, so initialization can read them. clear cancels notification 1,
 * stops the manager and its delay check, and can reset date and system step data.
 */
package com.callenia.pointcu.step

import android.app.NotificationManager
import android.content.Context
import com.callenia.pointcu.util.AdLog

class StepManagerProvider {

    /**
     * The first read skips the lock; the synchronized block checks again because another thread
     * may have created the manager in between. The lock is this provider object, so only calls
     * through the same provider are serialized.
     */
    fun getOrCreateInstance(context: Context, from: String?): StepManager {
        val existing = StepManager.instance
        if (existing != null) return existing

        synchronized(this) {
            var manager = StepManager.instance
            if (manager == null) {
                manager = StepManager()
                AdLog.logDebug("step", "getInstance from $from")

                // The instance is published only after initStepManager, so the unlocked fast path
                // never returns a half-built manager. `from` is used only in log text.
                StepManager.appContext = context
                // Preferences are replaced here unconditionally, whereas initStepData only fills
                // them in when they are null.
                StepManager.preferences = StepPreferences(context)
                StepManager.setStatusLog(manager, "instance[$from]")

                manager.initStepManager()
                StepManager.instance = manager
            }
            return manager
        }
    }

    companion object{

        /**
         * Goes through StepManager.provider with no caller tag.
         */
        fun getInstance(context : Context) : StepManager = StepManager.provider.getOrCreateInstance(context, null)

        /**
         * Each step acts only on objects that are non-null, and any exception silently skips every
         * remaining step, so a failure in stopStep also skips the reset and the status log.
         */
        fun clear(resetNewData: Boolean) {
            AdLog.writeFileLog(StepManager.appContext, 6, "StepManager", "::clear() resetNewData : $resetNewData")
            AdLog.logDebug("StepManager", "::clear() resetNewData : $resetNewData")
            try {
                val notificationManager = StepManager.appContext?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
                notificationManager?.cancel(1)

                StepManager.instance?.stopStep()
                StepManager.instance?.let { StepManager.cancelStepDelayCheck(it) }

                // Runs before the optional reset, so preferences exist again whenever appContext
                // is set.
                initStepData()

                if (resetNewData) {
                    StepManager.instance?.let { StepManager.resetNewDateOf(it) }
                    StepManager.instance?.clearSystemStep(StepManager.appContext)
                }

                // instance is never set to null here, so a later getOrCreateInstance returns this
                // same stopped manager instead of building a new one.
                StepManager.instance?.let { StepManager.stopStepRunning(it) }
                StepManager.instance?.let { StepManager.stopAccelerationRunning(it) }
                StepManager.instance?.let { StepManager.setStatusLog(it, "") }
            } catch (e: Exception) {
            }
        }

        /**
         * Existing preferences are kept; without an appContext they stay null.
         */
        fun initStepData() {
            if (StepManager.preferences == null) {
                StepManager.preferences = StepManager.appContext?.let { StepPreferences(it) }
            }
        }
    }
}
