package com.callenia.pointcu.service

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.callenia.pointcu.util.AdLog

internal abstract class DateChangeReceivers {

    companion object {
        /**
         * Registers a BroadcastReceiver to listen for system date changes.
         *
         * @param context The [Context] used to register for the system broadcast.
         * @param listener The [DayChangeHandler] instance to be notified when the date changes.
         */
        fun registerDateChangeReceiver(context: Context?, listener: DayChangeHandler?) {
            // The shared listener is replaced on every call, even when context is null and nothing
            // is registered.
            DateChangeReceiver.listener = listener
            if (DateChangeReceiver.instance == null) {
                DateChangeReceiver.instance = DateChangeReceiver()
            }
            if (context != null) {
                val className = DateChangeReceivers::class.java.simpleName
                AdLog.logDebug(className, "::registerDateChangeReceiver()")

                // Registering without unregistering first would add the same receiver again; a
                // failure is only logged.
                try { context.registerReceiver(DateChangeReceiver.instance, IntentFilter(Intent.ACTION_DATE_CHANGED)) }
                catch (e: Exception) { AdLog.logError(className, "registerDateChangeReceiver exception : ${e.message}") }
            }
        }

        /**
         * Unregisters the previously registered [DateChangeReceiver] to stop listening for system date changes.
         *
         * @param context The [Context] used to unregister the receiver.
         */
        fun unregisterDateChangeReceiver(context: Context?) {
            if (context != null) {
                if (DateChangeReceiver.instance != null) {
                    val className = DateChangeReceivers::class.java.simpleName
                    AdLog.logDebug(className, "::unregisterDateChangeReceiver()")
                    // An instance that was never registered (no context, or a failed register)
                    // makes unregisterReceiver throw; that is only logged.
                    try { context.unregisterReceiver(DateChangeReceiver.instance) }
                    catch (e: Exception) { AdLog.logError(className, "unregisterDateChangeReceiver exception : ${e.message}") }
                }
                // Clearing the instance makes the next register create a new receiver; the
                // listener is kept.
                DateChangeReceiver.instance = null
            }
        }
    }

}
