/*
 * A Runnable that the monitor's main-thread handler runs every 500 ms. Each tick captures the
 * WebView so the monitor can check whether the page has stopped changing. On API 26 and later, a
 * tick starts an asynchronous PixelCopy through captureWindow. On older versions, it draws the
 * WebView into the monitor's shared bitmap, crops it and passes the crop to compareFrame. Polling
 * ends when the monitor sets pageStable, or after 30 counted ticks, when onTimeout is called.
 */
package com.callenia.pointcu.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Build

class CaptureTask(
  private val owner: WebViewSnapshotMonitor
) : Runnable {
  private var tickCount = 0
  override fun run() {
    // Once compareFrame has marked the page stable, the tick returns without rescheduling, which
    // ends the loop.
    if (owner.pageStable) return

    val webView = owner.webViewProvider()
    // A WebView that has not been laid out yet is retried, and the retry does not count toward the
    // 30-tick limit.
    if (webView.width <= 0 || webView.height <= 0) {
      owner.handler.postDelayed(this, 500)
      return
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      owner.captureWindow()
    } else {
      // pre-O fallback: draw the WebView into a bitmap directly
      val displayWebView = owner.webViewProvider()
      if (displayWebView.width > 0 && displayWebView.height > 0) {

        val fullW = displayWebView.width
        val fullH = displayWebView.height

        // Reuse single Bitmap if present
        val bmp = owner.currentBitmap?.takeIf {
          it.width == fullW && it.height == fullH
        } ?: run {
          // The bitmap is shared with captureWindow through owner.currentBitmap. It is replaced
          // only when the WebView size changes.
          owner.currentBitmap?.recycle()
          Bitmap.createBitmap(fullW, fullH, Bitmap.Config.ARGB_8888).also {
            owner.currentBitmap = it
          }
        }

        bmp.eraseColor(Color.TRANSPARENT)

        val canvas = Canvas(bmp)

        displayWebView.draw(canvas)

        // Crop the horizontally centered bottom area
        val cropRatio = 0.2f
        val safeRatio = cropRatio.coerceIn(0.01f, 1.0f)
        // Example: a 1000x2000 bitmap gives cropH 400 and cropW 800 at origin (100, 1600). That is
        // the bottom 20% of the height and the central 80% of the width.
        val cropH = (bmp.height * safeRatio).toInt().coerceAtLeast(1)
        val cropW = (bmp.width * 0.8f).toInt().coerceAtLeast(1)

        val srcBmp = Bitmap.createBitmap(
          bmp,
          (bmp.width - cropW) / 2,
          bmp.height - cropH,
          cropW,
          cropH
        )

        owner.compareFrame(srcBmp)
      }
    }

    // Give up after 30 polls
    tickCount++
    if (tickCount >= 30) {
      // 30 ticks at 500 ms is about 15 seconds. On API 26 and later, ticks keep counting while
      // PixelCopy results are still arriving.
      owner.pollTask?.let {
        owner.handler.removeCallbacks(it)
      }
      owner.pollTask = null
      owner.onTimeout()
      return
    }

    owner.handler.postDelayed(this, 500)
  }

}
