/*
 * Stateless helpers for display formatting, calendar-day comparison, runtime permission checks and
 * reading raw resources as text. formatDateTime, isSameDay and readRawText catch exceptions and
 * return an empty string, false or null instead. Formatting uses the device's default locale or
 * time zone where no other is given.
 */
package com.callenia.pointcu.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity
import java.io.BufferedReader
import java.io.InputStreamReader
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object AdUtils {
  /**
   * Only Int and Float produce output. Floats are cut toward zero first, so 1234.9f becomes 1234
   * with grouping separators. Long, Double and other Number types return an empty string.
   */
  fun formatNumber(value: Number): String {
    val obj: Any = value
    return when (obj) {
      is Int -> DecimalFormat("#,##0").format(obj)
      is Float -> DecimalFormat("#,##0").format(obj.toLong())
      is String -> DecimalFormat("#,##0").format(obj.toInt()) ?: ""
      else -> ""
    }
  }

  fun formatDateTime(datetime: Long): String {
    return try {
      SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(datetime))
    } catch (e: Exception) {
      ""
    }
  }

  fun formatDuration(ms: Long): String {
    // Example: 3,723,000 ms gives sec 3, min 2 and hour 1, which prints "01:02:03". Hours wrap at
    // 24 and whole days are dropped.
    val sec = ms / 1000 % 60
    val min = ms / 1000 / 60 % 60
    val hour = ms / 1000 / 60 / 60 % 24

    return String.format("%02d:%02d:%02d", hour, min, sec)
  }

  /**
   * Both times are turned into yyyyMMdd strings in the default time zone, so the result depends on
   * calendar days, not on 24-hour spans.
   */
  @Synchronized
  fun isSameDay(beforeTime: Long, currentTime: Long): Boolean {
    return try {
      val format = SimpleDateFormat("yyyyMMdd")

      val before: String = format.format(Date(beforeTime))
      val current: String = format.format(Date(currentTime))

      AdLog.logDebug(AdUtils::class.java.simpleName, "isSameDay before $before, current $current")

      before.compareTo(current) == 0
    } catch (e: Exception) {
      return false
    }
  }

  /**
   * Returns true for an empty array and stops at the first permission that is not granted.
   */
  fun hasPermissions(context: Context, permissions: Array<String>): Boolean {
    for (permission in permissions) {
      if (ActivityCompat.checkSelfPermission(
          context,
          permission
        ) != PackageManager.PERMISSION_GRANTED
      ) {
        return false
      }
    }

    return true
  }

  fun hasActivityRecognition(context: Context): Boolean {
    // Activity recognition became a runtime permission in API 29, so API 28 and lower always
    // report true.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
      return true
    }

    return ActivityCompat.checkSelfPermission(
      context,
      Manifest.permission.ACTIVITY_RECOGNITION
    ) == PackageManager.PERMISSION_GRANTED
  }

  /**
   * The text is decoded with the platform default charset. Any failure prints the stack trace and
   * returns null.
   */
  fun readRawText(context: FragmentActivity, resourceId: Int): String? {
    return try {
      val stream = context.resources.openRawResource(resourceId)
      val text = BufferedReader(InputStreamReader(stream)).use { it.readText() }
      stream.close()
      text
    } catch (e: Exception) {
      e.printStackTrace()
      "Error loading file: ${e.message}"
      null
    }
  }

  /**
   * Uses the default locale, so the decimal separator may be a comma.
   */
  fun formatFloat(input: Float): String =
    String.format("%.1f", input)
}
