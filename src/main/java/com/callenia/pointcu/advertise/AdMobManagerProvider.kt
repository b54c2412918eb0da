/*
 * Hands out the single AdMobManager kept in AdMobManager.instance, building it on the first
 * request with the given activity and listener and starting its ad list load. It also makes sure
 * the shared localCache preferences exist. Later calls return the stored manager and attach a
 * passed listener only if the manager has none.
 */
package com.callenia.pointcu.advertise

import android.app.Activity
import com.callenia.pointcu.data.local.LocalPreferences
import com.callenia.pointcu.data.local.LocalPrefsStore
import com.callenia.pointcu.data.model.AdConfig

class AdMobManagerProvider {

    // 싱글톤
    companion object {
        private val provider = AdMobManagerProvider()
        /**
         * Passes no listener, so this never attaches one.
         */
        fun getInstance(activity: Activity): AdMobManager = provider.getOrCreateInstance(activity, null)

        fun getOrCreateInstance(activity: Activity, eventListener: AdEventListener?): AdMobManager =
            provider.getOrCreateInstance(activity, eventListener)
    }

    // 싱글톤
    fun getOrCreateInstance(_activity: Activity, eventListener: AdEventListener?): AdMobManager {
        // Read before taking the lock so calls after creation skip synchronization, then read
        // again inside the lock so two first callers do not both build a manager.
        var manager: AdMobManager? = AdMobManager.instance

        val config: AdConfig? = null

        if (AdMobManager.localCache == null) {
            AdMobManager.localCache =
                LocalPreferences(_activity, LocalPrefsStore(_activity, "callenia.sharedPreferencesCache"))
        }

        // This only fills an empty listener slot and never replaces one. On the very first call
        // manager is still null, so the listener is set during creation instead.
        if (eventListener != null) {
            manager?.run {
                if (this.listener == null) {
                    this.listener = eventListener
                }
            }
        }

        if (manager == null) {
            synchronized(this) {
                manager = AdMobManager.instance
                if (manager == null) {
                    manager = AdMobManager().also {
                        it.activity = _activity
                        if (eventListener != null) {
                            it.listener = eventListener
                        }

                        // config is always null here, because it is declared as null above and
                        // never assigned.
                        it.loadAdMobList(config, "constructor")

                        AdMobManager.instance = it
                        AdMobManager.localCache =
                            LocalPreferences(_activity, LocalPrefsStore(_activity, "callenia.sharedPreferencesCache"))
                    }
                }
            }
        }
        // Not null here: either the stored instance was read or a new one was just assigned.
        return manager!!
    }
}
