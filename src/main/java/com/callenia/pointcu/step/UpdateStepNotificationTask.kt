/*
 * Refreshes the ongoing step notification with today's total from StepManager's shared
 * preferences, formatted for display. StepManager launches it on its IO scope after each
 * notifyStep, so it reads the count that addStep or resetDayOf has just stored.
 */
package com.callenia.pointcu.step

import com.callenia.pointcu.R
import com.callenia.pointcu.service.StepNotifier
import com.callenia.pointcu.util.AdUtils
import kotlinx.coroutines.CoroutineScope

class UpdateStepNotificationTask {

    /**
     * Does nothing without appContext. The step total shows 0 when preferences are unset, and a
     * null notification is not shown.
     */
    suspend operator fun invoke(it: CoroutineScope) {
        val context = StepManager.appContext ?: return
        val notifier = StepNotifier.provider.provide(context)

        val notification = if (StepManager.appContext != null) {
            // The total is formatted with AdUtils.formatNumber and passed together with the fixed
            // label given as the third argument.
            notifier.createCustomStepNotification(
                StepManager.appContext!!,
                AdUtils.formatNumber(StepManager.preferences?.getTotalSteps() ?: 0),
                "CalleNiaStepManager"
            )
        } else {
            notifier.createStepNotification(
                String.format(
                    context.resources.getString(R.string.callenia_service_initial_noti),
                    AdUtils.formatNumber(StepManager.preferences?.getTotalSteps() ?: 0)
                )
            )
        }

        if (notification != null) {
            notifier.showNotification(notification)
        }
    }
}
