/*
 * A WebViewClient that, after each page load, watches the lower part of the rendered WebView until
 * it stops changing. It reports each frame's difference, then either stability or a timeout,
 * through the abstract callbacks. onPageFinished resets the state and starts polling 100 ms later
 * with a CaptureTask on a main-looper handler. Each tick captures a frame with PixelCopy, or by
 * drawing directly before API 26. The frame is cropped and passed to compareFrame, which compares
 * it with the previous crop. The public mutable fields are shared with CaptureTask. stop cancels
 * polling and frees both bitmaps.
 */
package com.callenia.pointcu.util

import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import android.view.Window
import android.webkit.WebView
import android.webkit.WebViewClient

abstract class WebViewSnapshotMonitor(
  val windowProvider: () -> Window?,
  val webViewProvider: () -> WebView
) : WebViewClient() {

  /**
   * Holds the task currently scheduled, so that removeCallbacks can cancel it. It is set to null
   * whenever polling ends.
   */
  var pollTask: CaptureTask? = null

  var pageStable = false

  // reusable capture bitmap
  var currentBitmap: Bitmap? = null

  // previous frame
  var lastBitmap: Bitmap? = null

  var stableCount = 0

  /**
   * The polling ticks and PixelCopy callbacks both run on this main-looper handler, so the shared
   * fields are used from one thread.
   */
  val handler = Handler(Looper.getMainLooper())

  abstract fun onDiffPercent(percent: Double)
  abstract fun onStable()
  abstract fun onTimeout()

  override fun onPageFinished(view: WebView?, url: String?) {
    super.onPageFinished(view, url)

    // Resets the state so that a new load or reload starts with no baseline frame. Any frame from
    // the earlier page is discarded.
    pageStable = false
    stableCount = 0
    lastBitmap?.recycle()
    lastBitmap = null

    pollTask?.let { handler.removeCallbacks(it) }
    pollTask = null

    // The 100 ms delay is posted through the WebView itself before polling is started on the
    // handler.
    webViewProvider().postDelayed({ startPolling(this@WebViewSnapshotMonitor) }, 100)
  }

  companion object {
    fun startPolling(monitor: WebViewSnapshotMonitor) {
      val task = CaptureTask(monitor)
      monitor.pollTask = task
      monitor.handler.post(task)
    }

    private fun captureLater(monitor: WebViewSnapshotMonitor) {
      monitor.captureWindow()
    }

    @androidx.annotation.RequiresApi(Build.VERSION_CODES.O)
    private fun onPixelCopied(monitor: WebViewSnapshotMonitor, bitmap: Bitmap, result: Int) {

      // A failed copy is retried 200 ms later, separately from the polling ticks, so a retry and
      // the next tick can both capture.
      if (result != PixelCopy.SUCCESS) {
        // retry the copy shortly
        monitor.handler.postDelayed({ captureLater(monitor) }, 200)
        return
      }

      try{
        // Crop the horizontally centered bottom 20%
        val safeRatio = 0.2f.coerceIn(0.01f, 1.0f)
        val cropH = (bitmap.height * safeRatio).toInt().coerceAtLeast(1)
        val cropW = (bitmap.width * 0.8f).toInt().coerceAtLeast(1)

        val croppedBitmap = Bitmap.createBitmap(
          bitmap,
          (bitmap.width - cropW) / 2,
          bitmap.height - cropH,
          cropW,
          cropH
        )

        monitor.compareFrame(croppedBitmap)
      } catch (e: Exception) {
      }



    }
  }

  /**
   * Cancels polling and releases the bitmaps. A later onPageFinished starts a new cycle.
   */
  fun stop() {
    pollTask?.let { handler.removeCallbacks(it) }
    pollTask = null
    lastBitmap?.recycle()
    lastBitmap = null
    currentBitmap?.recycle()
    currentBitmap = null
  }

  fun captureWindow() {
    val window = windowProvider()
      ?: return

    val webView = webViewProvider()

    // Window coordinates are needed because PixelCopy takes its source rect relative to the
    // window.
    val loc = IntArray(2)
    webView.getLocationInWindow(loc)

    val rect = Rect(
      loc[0],
      loc[1],
      loc[0] + webView.width,
      loc[1] + webView.height
    )

    val fullW = webView.width
    val fullH = webView.height

    // Reuse single Bitmap if present
    val bmp = currentBitmap?.takeIf {
      it.width == fullW && it.height == fullH
    } ?: run {
      currentBitmap?.recycle()
      Bitmap.createBitmap(fullW, fullH, Bitmap.Config.ARGB_8888).also {
        currentBitmap = it
      }
    }

      PixelCopy.request(
        window,
        rect,
        bmp,
        { result ->
          onPixelCopied(this, bmp, result)
        },
        handler
      )

  }

  /**
   * The first frame is only stored as the baseline. After that, every 8th pixel on both axes is
   * sampled over the overlapping area. Example: an 800x400 crop gives 100 × 50 = 5000 samples, and
   * 250 differing samples give exactly 5%, which does not count as stable.
   */
  fun compareFrame(snapshot: Bitmap) {
    if (lastBitmap == null) {
      lastBitmap = snapshot.copy(Bitmap.Config.ARGB_8888, false)
      return
    }

    val prev = lastBitmap!!
    var diff = 0
    var total = 0

    val w = minOf(prev.width, snapshot.width)
    val h = minOf(prev.height, snapshot.height)

    val step = 8
    for (x in 0 until w step step) {
      for (y in 0 until h step step) {
        if (prev.getPixel(x, y) != snapshot.getPixel(x, y)) {
          diff++
        }
        total++
      }
    }

    val percent = diff.toDouble() / total * 100

    onDiffPercent(percent)

    // Frames that differ by less than 5% count toward stability; a changing frame resets the count.
    if (percent < 5.0) {
      // The threshold is 1, so the first comparison below 5% marks the page stable and stops
      // polling.
      stableCount++
      if (stableCount >= 1) {
        pageStable = true
        pollTask?.let { handler.removeCallbacks(it) }
        pollTask = null
        onStable()
      }
    } else {
      stableCount = 0
    }

    lastBitmap?.recycle()
    // A copy is kept so the baseline does not depend on the snapshot bitmap passed in.
    lastBitmap = snapshot.copy(Bitmap.Config.ARGB_8888, false)
  }
}
