/*
 * On ACTION_DATE_CHANGED it logs when GlobalState.logEnabled is true, calls the static listener,
 * and rebroadcasts "com.callenia.day_change"; other actions are ignored.
 */
package com.callenia.pointcu.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.callenia.pointcu.util.GlobalState

class DateChangeReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        when (intent?.action) {
            Intent.ACTION_DATE_CHANGED -> {
                if (GlobalState.logEnabled == true) { Log.println(Log.DEBUG, "calleniaSDK", "::onReceive() ACTION_DATE_CHANGED") }
                listener?.onDayChange()
                context?.sendBroadcast(Intent("com.callenia.day_change"))
            }
        }
    }

    /**
     * Process-wide: each registration replaces listener, and instance is the receiver that gets
     * registered and unregistered.
     */
    companion object {
        var instance: DateChangeReceiver? = null
        var listener: DayChangeHandler? = null
    }
}
