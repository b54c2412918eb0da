package com.callenia.pointcu.advertise

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import com.callenia.pointcu.util.AdLog
import org.json.JSONObject

internal class MobiWithJsBridge(private val dialog: MobiWithDialog) {

    @JavascriptInterface
    fun postMessage(message: String) {
        AdLog.logDebug(dialog.TAG, "[ADS] MobiWith web received message: $message")

        val base = JSONObject(message)
        val detail = base.getJSONObject("detail")
        val landingUrl = detail.getString("landingURL")

        // The page calls this on the WebView's bridge thread; the results and the dismiss run on
        // the main thread.
        Handler(Looper.getMainLooper()).post {
            // 이미 닫힌 다이얼로그는 처리하지 않음
            if (!dialog.isAliveFor()) return@post
            dialog.fragmentManager?.let {
                val bundle = BundleFactory.createBoolBundle("mobiWithLoadResult", true)
                it.setFragmentResult("mobiWithLoad", bundle)
            }

            // 클릭 결과 전달
            dialog.fragmentManager?.let { fragmentManager ->
                fragmentManager.setFragmentResult(
                    "mobiWithLanding",
                    Bundle().apply {
                        putString("mobiWithLandingUrl", landingUrl)
                    }
                )
            }

            // 다이얼로그 닫기
            try {
                dialog.markClosed()
                dialog.dismissAllowingStateLoss()
            } catch (e: Exception) {
            }
        }
    }
}
