/*
 * Builds and posts the ongoing step-count notification on the "pointcu" channel in one of two
 * forms. The custom form has separate tap targets for an event intent and the main screen; the
 * standard form has a title and text and opens the launcher activity. Tap targets come from
 * intents stored in LocalPreferences when present, otherwise from the app's launch intent. The
 * companion context must be set first. Each instance keeps one builder that both forms reuse, so
 * repeated calls update the same notification.
 */
package com.callenia.pointcu.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import com.callenia.pointcu.R
import com.callenia.pointcu.data.local.LocalPreferences
import com.callenia.pointcu.data.local.LocalPrefsStore
import com.callenia.pointcu.util.AdLog

class StepNotifier {

    /**
     * Created lazily by whichever build method runs first and then reused by both, so options set
     * by one path stay on the builder for the other.
     */
    private var stepBuilder: NotificationCompat.Builder? = null
    /**
     * Launcher PendingIntent for the standard form. It is created on the first
     * createStepNotification call and reused after that.
     */
    private var moveIntent: PendingIntent? = null
    private val logTag: String = StepNotifier::class.java.simpleName

    companion object {
        var instance : StepNotifier? = null
        val provider = StepNotifierProvider()
        /**
         * Must be set before any companion function, createStepNotification or showNotification
         * runs; reading it earlier throws UninitializedPropertyAccessException.
         */
        lateinit var context: Context
        /**
         * Shared source of request codes for the stored main and event PendingIntents. Each build
         * increments it, so consecutive intents get distinct codes and FLAG_UPDATE_CURRENT does
         * not overwrite another intent's extras.
         */
        var rotationCounter = 0

        /**
         * On API 26 and above, registers the low-importance, badge-free "pointcu" channel that
         * both builders post to. Registering an existing channel id again does not create a
         * duplicate.
         */
        fun createNotificationChannel() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationChannel =
                    NotificationChannel("pointcu", "\ud3ec\uc778\ud2b8\ud3ec\uc720", NotificationManager.IMPORTANCE_LOW)
                notificationChannel.setShowBadge(false)
                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.createNotificationChannel(notificationChannel)
            }

            // The group summary builder is configured but never posted.
            val notiBuilder = NotificationCompat.Builder(context, "pointcu")
            notiBuilder.setSmallIcon(context.applicationInfo.icon)
            notiBuilder.setGroup("pointcu_group")
            notiBuilder.setGroupSummary(true)
            notiBuilder.setOngoing(true)
        }

        /**
         * Returns the main tap target. It uses the stored intent, wrapped by TaskStackBuilder so
         * that declared parent activities form the back stack. When no intent is stored or reading
         * fails, it uses the app's launch intent instead, and it returns null only if that is
         * missing too.
         */
        fun createMainPendingIntent(): PendingIntent? {
            var moveIntent: Intent? = null
            try {
                val pref = LocalPreferences(context, LocalPrefsStore(context, "callenia.sharedPreferencesCache"))
                val mainIntent = pref.loadNotificationMainIntent()
                if(mainIntent != null) {
                    moveIntent = mainIntent
                    // This path never resets the counter. Only createEventPendingIntent wraps it
                    // back to 0 once it passes 30000.
                    rotationCounter++
                    val mainIntentCode: Int = rotationCounter % 30000
                    AdLog.logWarn("callenia.noti", "createMainPendingIntent() code : ${System.currentTimeMillis().toInt()}, rotationCode : $mainIntentCode")

                    moveIntent.apply {
                        // Assignment replaces any flags the stored intent carried. NEW_TASK is
                        // needed to start an activity from outside an activity context, and
                        // SINGLE_TOP reuses an instance that is already on top.
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    }

                    return TaskStackBuilder.create(context).run {
                        addNextIntentWithParentStack(moveIntent)
                        // Android 12 and above require an explicit mutability flag.
                        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent
                        // that has the same request code.
                        getPendingIntent(mainIntentCode, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                    }

                }


            } catch (e : Exception) {
            }

            // Fall back to the app's launcher activity.
            val mainIntentCode = 1074
            moveIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
            if(moveIntent != null) {
                moveIntent.apply {
                    action = Intent.ACTION_MAIN
                    addCategory(Intent.CATEGORY_LAUNCHER)
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
                }
                // The fixed request code means each fallback call refreshes the same PendingIntent
                // in place.
                return PendingIntent.getActivity(context, mainIntentCode, moveIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

            }
            return null
        }

        /**
         * Returns the event button's PendingIntent built from the stored event intent. It returns
         * null when none is stored or any step throws, and the caller then leaves the button
         * without a click handler.
         */
        fun createEventPendingIntent(): PendingIntent? {
            try {
                val pref = LocalPreferences(context, LocalPrefsStore(context, "callenia.sharedPreferencesCache"))
                val eventIntent = pref.loadNotificationEventIntent()
                if(eventIntent == null) {
                    return null
                }

                // Wraps the shared counter. Example: at 30000 no reset happens, so the counter
                // becomes 30001 and the code is 1. The next call sees 30001, resets the counter to
                // 0 and again yields code 1.
                if(rotationCounter > 30000) {
                    rotationCounter = 0
                }

                rotationCounter ++
                val eventIntentCode = rotationCounter % 30000
                AdLog.logWarn("callenia.noti", "createEventPendingIntent() code : ${System.currentTimeMillis().toInt()}, rotationCode : $eventIntentCode")

                eventIntent.extras?.keySet()?.forEach { key ->
                    AdLog.logWarn("callenia.noti", "createEventPendingIntent() extra[$key] : ${eventIntent.extras?.get(key)}")
                }

                eventIntent.apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
                }

                return TaskStackBuilder.create(context).run {
                    addNextIntentWithParentStack(eventIntent)
                    getPendingIntent(eventIntentCode, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                }
            } catch (e : Exception) {
            }
            return null
        }
    }

    /**
     * Builds the custom form. A fresh RemoteViews shows the step text, and the event and main
     * PendingIntents are attached to their views only when non-null. DecoratedCustomViewStyle
     * keeps the system header around the custom content. Any exception is logged and null is
     * returned.
     */
    fun createCustomStepNotification(context: Context, step: String?, from: String?): Notification? {
        AdLog.logInfo(logTag, "createStepCustomNotification() steps : $step. from $from   start...")
        try {
            val remoteViews = RemoteViews(context.packageName, R.layout.callenia_noti_log_small)
            remoteViews.setTextViewText(R.id.callenia_tv_noti_step, step)
            val eventIntent = createEventPendingIntent()
            val mainIntent = createMainPendingIntent()

            if(eventIntent != null) {
                remoteViews.setOnClickPendingIntent(R.id.callenia_btn_noti_event, eventIntent)
            }

            if(mainIntent != null) {
                remoteViews.setOnClickPendingIntent(R.id.callenia_rl_noti_bg, mainIntent)
            }

            if(stepBuilder == null) {
                // API levels below 26 have no channels, so the builder is created without a
                // channel id.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    stepBuilder = NotificationCompat.Builder(context, "pointcu")
                } else {
                    stepBuilder = NotificationCompat.Builder(context)
                }
            }

            val pm = context.packageManager
            pm.getApplicationIcon(context.packageName)
            stepBuilder?.apply {
                setSmallIcon(context.applicationInfo.icon)
                setGroup("pointcu_group")
                setAutoCancel(false)
                // Later posts of the same notification do not alert again after the first one.
                setOnlyAlertOnce(true)
                setOngoing(true)
                setSortKey("1")
                setStyle(NotificationCompat.DecoratedCustomViewStyle())
                setCustomContentView(remoteViews)
                setWhen(System.currentTimeMillis())
                setPriority(NotificationCompat.PRIORITY_MAX)
            }

            AdLog.logInfo(logTag, "createStepCustomNotification() steps : $step. from $from   end...")
            return stepBuilder?.build()
        } catch (e : Exception) {
            Log.e("callenia.error", "createStepCustomNotification() exception : ${e.message}")
            return null
        }
    }


    /**
     * Builds the standard form using the companion context. The launcher PendingIntent and the
     * one-time builder setup run only when missing. If createCustomStepNotification already
     * created stepBuilder, that setup block, including setContentIntent, is skipped. Title, text
     * and timestamp are refreshed on every call.
     */
    fun createStepNotification(step: String?): Notification? {
        val from = "CalleNiaStepManager"

        if(moveIntent == null) {
            Log.e(logTag, "createStepNotification() not exist intent")
            val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
            if(launchIntent != null) {
                launchIntent.apply {
                    action = Intent.ACTION_MAIN
                    addCategory(Intent.CATEGORY_LAUNCHER)
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
                }
                // toInt keeps only the low 32 bits of the millisecond clock, so this request code
                // can be negative.
                val requestCode: Int = System.currentTimeMillis().toInt()

                val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                moveIntent = PendingIntent.getActivity(context, requestCode, launchIntent, flags)
            }
        }



        try {
            if (stepBuilder == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    stepBuilder = NotificationCompat.Builder(context, "pointcu")
                } else {
                    stepBuilder = NotificationCompat.Builder(context)
                }

                stepBuilder?.apply {
                    val pm = context.packageManager
                    pm.getApplicationIcon(context.packageName)

                    setSmallIcon(context.applicationInfo.icon)

                    setGroup("pointcu_group")
                    setAutoCancel(false)
                    setOnlyAlertOnce(true)
                    setOngoing(true)
                    setSortKey("1")

                    setContentIntent(moveIntent)

                    setWhen(System.currentTimeMillis())

                    setPriority(NotificationCompat.PRIORITY_MAX)
                }
            }

            stepBuilder?.apply {

                setContentTitle(step)
                setContentText(context.resources.getString(R.string.callenia_notification_steps))
                setWhen(System.currentTimeMillis())
            }

            AdLog.logInfo("::createStepNotification($step) from $from, moveIntent : $moveIntent, notiBuilderStep : $stepBuilder")
            return stepBuilder?.build()
        } catch (e : Exception) {
            e.printStackTrace()
        }

        return null
    }


    @Synchronized
    fun showNotification(notification: Notification?) {
        try {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val notificationId = 1
            manager.notify(notificationId, notification)
        } catch (e: Exception) {
        }
    }


}
