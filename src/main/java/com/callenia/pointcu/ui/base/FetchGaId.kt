/*
 * Looks up the device advertising id for the owner's activity through Google Play services and
 * passes it to the callback. The callback receives an empty string when the activity is null, when
 * the id is null or empty, or when the lookup throws.
 */
package com.callenia.pointcu.ui.base

import com.callenia.pointcu.util.AdLog
import com.google.android.gms.ads.identifier.AdvertisingIdClient

suspend fun fetchGaId(
    owner: BaseAdFragment,
    callback: (
        gaid: String,
    ) -> Unit,
) {
    try {
        owner.activity?.let { activity ->
            val adInfo: AdvertisingIdClient.Info = AdvertisingIdClient.getAdvertisingIdInfo(activity)
            AdLog.logInfo(owner.logTag, "determineGaId [${Thread.currentThread()}], adInfo : $adInfo")
            val id = adInfo.id
            if (id != null) {
                // An empty id is reported as "", like a missing one
                if (!adInfo.id.isNullOrEmpty()) {
                    AdLog.logInfo(owner.logTag, "google AdId : $id")
                    callback(id)
                } else callback("")
            } else callback("")
        } ?: callback("")
    } catch (e: Exception) {
        AdLog.logError(owner.logTag, "determineGaId exception ${e.message}")
        callback("")
        // Loading is dismissed only on the exception path; on success, the callback's caller is
        // responsible for it.
        owner.dismissLoading("determineGaId", true)
    }
}
