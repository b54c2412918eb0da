/*
 * A WebChromeClient for a RewardBannerDialog's WebView that copies page load progress into the
 * dialog and logs console messages. When a page opens a new window, it builds a fresh WebView with
 * JavaScript, DOM storage and autoplay media enabled, and returns it through the message's
 * WebViewTransport. That new WebView's navigation is handled by a LandingUrlClient bound to the
 * same dialog.
 */
package com.callenia.pointcu.advertise

import android.annotation.SuppressLint
import android.os.Message
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.callenia.pointcu.util.AdLog

/**
 * Web UI for AdPopcorn
 * - 새 창 요청 처리 : onCreateWindow()
 */
internal class AdWebChromeClient(private val dialog: RewardBannerDialog) : WebChromeClient() {
  override fun onProgressChanged(view: WebView?, progress: Int) {
    super.onProgressChanged(view, progress)
    AdLog.logInfo(dialog.TAG, "[ADS] ===== onProgressChanged() AdPopcornRB : $progress")
    dialog.progress = progress
  }

  @SuppressLint("SetJavaScriptEnabled")
  override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
    AdLog.logInfo("callenia", "[ADS] ===== onCreateWindow()")

    val newWebView = WebView(view!!.context).apply {
      settings.javaScriptEnabled = true
      settings.domStorageEnabled = true
      settings.loadsImagesAutomatically = true
      settings.mediaPlaybackRequiresUserGesture = false
      webViewClient = LandingUrlClient(dialog)
    }

    // Setting the transport's webView and sending resultMsg hands the new WebView back to the
    // opener; returning true tells WebView a window was created.
    val transport = resultMsg?.obj as WebView.WebViewTransport
    transport.webView = newWebView
    resultMsg.sendToTarget()
    return true
  }

  override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
    AdLog.logDebug(dialog.TAG, "[ADS] ===== onConsoleMessage : ${consoleMessage?.message()}")
    return super.onConsoleMessage(consoleMessage)
  }
}
