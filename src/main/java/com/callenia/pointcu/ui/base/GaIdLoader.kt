package com.callenia.pointcu.ui.base

import com.callenia.pointcu.util.AdLog
import com.google.android.gms.ads.identifier.AdvertisingIdClient

/**
 * 구글 광고 ID를 조회해 콜백으로 전달한다. 조회에 실패하면 빈 문자열을 전달한다.
 */
class GaIdLoader(private val host: BaseActivity, private val callback: (String) -> Unit) {
    fun load() {
        try {
            // Blocking call. The library rejects it on the main thread, and that failure ends in
            // the catch below.
            val adInfo: AdvertisingIdClient.Info = AdvertisingIdClient.getAdvertisingIdInfo(host)
            AdLog.logInfo(host.getTag(), "determineGaId [" + Thread.currentThread().toString() + "], adInfo : " + adInfo)
            val id = adInfo.id
            // A null or empty id is delivered as "" and dismisses the loading indicator, as a
            // failed lookup does.
            if (id == null || adInfo.id.isNullOrEmpty()) {
                callback("")
                host.dismissLoading("determineGaId", true)
                return
            }
            AdLog.logInfo(host.getTag(), "google AdId : " + id)

            callback(id)
        } catch (e: Exception) {
            AdLog.logError(host.getTag(), "determineGaId exception " + e.message)

            // A failed lookup delivers an empty string and then dismisses the loading indicator.
            callback("")

            host.dismissLoading("determineGaId", true)
        }
    }
}
