/*
 * Reads the Google advertising ID with the current activity as Context, stores a non-empty ID
 * through Repository.setGaId and passes it to callback. A missing or empty ID, or any exception
 * such as no current activity, ends the call without invoking callback.
 */
package com.callenia.pointcu

import com.callenia.pointcu.data.Repository
import com.callenia.pointcu.util.AdLog
import com.google.android.gms.ads.identifier.AdvertisingIdClient

class GoogleAdIdFetcher(private val calleNiaState: CalleNiaState, private val callback: (String?) -> Unit) {

    fun determineGaId(): Unit {
        val tag = "CalleNiaManager"
        try {
            val activity = CalleNiaManager.getCurrentActivity()!!
            // getAdvertisingIdInfo blocks and throws when called on the main thread, so
            // determineGaId has to run on a background thread; that exception is caught below.
            val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity)
            AdLog.logInfo(tag, "determineGaId [${Thread.currentThread()}], adInfo : $adInfo")
            val gaId = adInfo.id?.takeIf { it.isNotEmpty() } ?: return
            AdLog.logInfo(tag, "google AdId : $gaId")
            Repository.setGaId(gaId)
            callback(gaId)
        }
        catch (ex: Exception) {
            AdLog.logError(tag, "determineGaId exception ${ex.message}")
        }
    }
}
