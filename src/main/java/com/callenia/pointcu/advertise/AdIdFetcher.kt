/*
 * Looks up the device's Google advertising ID and passes it to the constructor's callback on the
 * calling thread.
 */
package com.callenia.pointcu.advertise

import com.callenia.pointcu.util.AdLog
import com.google.android.gms.ads.identifier.AdvertisingIdClient

class AdIdFetcher(private val response: (String) -> Unit) {

    fun determineGaId() {
        try {
            val activity = AdvertiseManagerProvider.activity

            // Without a registered activity the lookup has no context, so an empty ID is reported
            // at once.
            if (activity == null) {
                response("")
                return
            }

            // getAdvertisingIdInfo blocks, so callers run this off the main thread, as AdvertiseManagerProvider
            // does on Dispatchers.IO.
            val adInfo: AdvertisingIdClient.Info = AdvertisingIdClient.getAdvertisingIdInfo(activity)
            AdLog.logInfo(TAG, "determineGaId [${Thread.currentThread()}], adInfo : $adInfo")

            val gaId: String? = adInfo.id
            if (gaId != null) {
                // an empty id is neither logged nor reported
                if (!adInfo.id.isNullOrEmpty()) {
                    AdLog.logInfo(TAG, "google AdId : $gaId")
                    response(gaId)
                }
            } else {
                // A null ID is reported as an empty string, so the callback still fires.
                response("")
            }

        } catch (e: Exception) {
            // Any exception from the lookup also ends in an empty-string response instead of
            // reaching the caller.
            AdLog.logError(TAG, "determineGaId exception " + e.message)
            response("")
        }
    }


    companion object {
        private const val TAG: String = "cuAds"
    }
}
