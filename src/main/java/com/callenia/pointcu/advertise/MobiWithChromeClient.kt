/*
 * Feeds a WebView's load progress into the owning MobiWithDialog's progress field and logs each
 * progress step and console message under the dialog's tag. The default WebChromeClient result
 * decides how console messages are handled.
 */
package com.callenia.pointcu.advertise

import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.callenia.pointcu.util.AdLog

internal class MobiWithChromeClient(private val dialog: MobiWithDialog) : WebChromeClient() {

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        AdLog.logInfo(dialog.TAG, "[ADS] ===== onProgressChanged() MobiWith : $newProgress")
        dialog.progress = newProgress
    }

    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        AdLog.logDebug(dialog.TAG, "[ADS] ===== onConsoleMessage : ${consoleMessage?.message()}")
        return super.onConsoleMessage(consoleMessage)
    }
}
