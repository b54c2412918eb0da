/*
 * Sends SDK log messages to logcat and can also append them to a daily text file in the app's
 * private storage. Two switches in GlobalState control this: logEnabled and fileLogEnabled.
 * saveLogState sets both switches and saves them to SharedPreferences. initLogState reads the
 * saved values back, but only while either switch is still null. Until one of these has run, both
 * switches are null, and null counts as disabled. The console methods check logEnabled.
 * writeFileLog also checks fileLogEnabled and needs a context before it writes to the file.
 */
package com.callenia.pointcu.util

import android.content.Context
import android.os.Binder
import android.util.Log
import com.callenia.pointcu.ui.base.BaseActivity
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Process-wide switches live in GlobalState: logEnabled gates console logging and fileLogEnabled gates
 * file logging. Both are persisted under "pref.stepManager.log".
 */
object AdLog {
  /**
   * Passes null for the file flag, so GlobalState.fileLogEnabled becomes null and the stored file
   * setting is not changed.
   */
  fun setLogEnabled(context: BaseActivity?, enabled: Boolean) {
    saveLogState(context, enabled, null)
  }

  /**
   * The in-memory flags are set before anything is saved, so they change even when context is null
   * and nothing is persisted.
   */
  fun saveLogState(context: Context?, enabled: Boolean, fileEnabled: Boolean?) {
    Log.d("calleniaSDK", "log enable : $enabled, file log enable : $fileEnabled")

    try
    {
      GlobalState.logEnabled = enabled
      GlobalState.fileLogEnabled = fileEnabled

      if (context != null)
      {
        val pref = context.getSharedPreferences("pref.stepManager.log", Context.MODE_PRIVATE)
        val editor = pref?.edit()

        editor?.let {
          it.putBoolean("key.log.enable", enabled)
          fileEnabled?.let { fileEnabled ->
            it.putBoolean("key.log.file.enable", fileEnabled)
          }

          // commit writes synchronously on the calling thread, and its result is ignored.
          it.commit()
        }
      }

    }
    catch (e: Exception)
    {

    }
  }

  fun initLogState(context: Context?) {
    Log.d("calleniaSDK", "init log state. context : $context")

    if (context == null)
    {
      return
    }

    // If either flag is null, both are reloaded. So after setLogEnabled leaves fileLogEnabled
    // null, the logEnabled value it set can be replaced by the saved one.
    if (GlobalState.logEnabled == null || GlobalState.fileLogEnabled == null)
    {
      GlobalState.logEnabled = readLogEnabled(context)
      GlobalState.fileLogEnabled = readFileLogEnabled(context)
    }
  }

  /**
   * Returns false for a null context, a missing key or any exception.
   */
  fun readLogEnabled(context: Context?): Boolean {
    var enable = false

    try
    {
      if (context != null)
      {
        val pref = context.getSharedPreferences("pref.stepManager.log", Context.MODE_PRIVATE)
        enable = pref?.getBoolean("key.log.enable", false) ?: false
      }

      Log.d("calleniaSDK", "log enable : $enable, context : $context")
    }
    catch (e: Exception)
    {
      return false
    }

    return enable
  }

  /**
   * Same rules as readLogEnabled, applied to the file-logging key.
   */
  fun readFileLogEnabled(context: Context?): Boolean {
    var enable = false

    try
    {
      if (context != null)
      {
        val pref = context.getSharedPreferences("pref.stepManager.log", Context.MODE_PRIVATE)
        enable = pref?.getBoolean("key.log.file.enable", false) ?: false
      }

      Log.d("calleniaSDK", "file log enable : $enable, context : $context")
    }
    catch (e: Exception)
    {
      return false
    }

    return enable
  }

  fun logInfo(msg: String) {
    // Null counts as disabled, so nothing prints until saveLogState or initLogState has set the
    // flag.
    if (GlobalState.logEnabled == null || GlobalState.logEnabled == false)
    {
      return
    }

    Log.println(Log.INFO, "calleniaSDK", msg)
  }

  fun logDebug(msg: String) {
    if (GlobalState.logEnabled == null || GlobalState.logEnabled == false)
    {
      return
    }

    Log.println(Log.DEBUG, "calleniaSDK", msg)
  }

  /**
   * The tag is added after the base tag, so tag "Net" logs under "calleniaSDK.Net".
   */
  fun logWarn(tag: String, msg: String) {
    if (GlobalState.logEnabled == null || GlobalState.logEnabled == false)
    {
      return
    }

    Log.println(Log.WARN, "calleniaSDK.$tag", msg)
  }

  @JvmStatic
  fun logInfo(tag: String, msg: String) {
    if (GlobalState.logEnabled == null || GlobalState.logEnabled == false)
    {
      return
    }

    Log.println(Log.INFO, "calleniaSDK.$tag", msg)
  }

  @JvmStatic
  fun logDebug(tag: String, msg: String) {
    if (GlobalState.logEnabled == null || GlobalState.logEnabled == false)
    {
      return
    }

    Log.println(Log.DEBUG, "calleniaSDK.$tag", msg)
  }

  @JvmStatic
  fun logError(tag: String, msg: String) {
    if (GlobalState.logEnabled == null || GlobalState.logEnabled == false)
    {
      return
    }

    Log.println(Log.ERROR, "calleniaSDK.$tag", msg)
  }

  /**
   * The file is written only when fileLogEnabled is true and context is non-null. With a null
   * context, only the console line under the "calleniaSDK.file." tag is printed.
   */
  fun writeFileLog(context: Context?, level: Int, tag: String, msg: String?) {
    // Without file logging, output falls back to the console and is still gated by logEnabled. With
    // file logging, the console line is printed regardless of logEnabled.
    if (GlobalState.fileLogEnabled == null || GlobalState.fileLogEnabled == false)
    {
      if (GlobalState.logEnabled == null || GlobalState.logEnabled == false)
      {
        return
      }

      Log.println(level, "calleniaSDK.$tag", msg.toString())
      return
    }
    else
    {
      Log.println(level, "calleniaSDK.file.$tag", msg.toString())
    }

    // Levels outside the five mapped here, such as Log.ASSERT, are written as "D".
    var levelString: String? = "D"
    when (level) {
      Log.VERBOSE -> levelString = "V"
      Log.DEBUG -> levelString = "D"
      Log.INFO -> levelString = "I"
      Log.WARN -> levelString = "W"
      Log.ERROR -> levelString = "E"
    }

    // This produces text like "I/calleniaSDK.file.Net(1234): hello", prefixed later with the
    // timestamp.
    val logString = String.format("%s/%s(%d): %s\n", levelString, "calleniaSDK.file.$tag", Binder.getCallingPid(), msg)
    // The trailing space in the pattern separates the timestamp from logString, which is placed
    // directly after it.
    val dateFormat = SimpleDateFormat("MM-dd HH:mm:ss.SSS ", Locale.getDefault())
    // The name comes from the current local date, so each calendar day gets its own file, created
    // on the first write of that day.
    val filename = "log_point4u_sdk" + "_" + SimpleDateFormat("yyyy-MMdd").format(Date()) + ".txt"

    if (context != null && GlobalState.fileLogEnabled == true)
    {
      // The file sits under filesDir, the app's private storage, so no storage permission is
      // needed.
      val internalRoot = context.filesDir.path + "/Callenia/log/CalleniaSDK"
      val internalLogFile = File(internalRoot, filename)

      Log.println(level, "calleniaSDK.file.$tag", "internalRoot : $internalRoot, internalLogFile : $internalLogFile")

      // A failure in mkdirs is not reported. In that case createNewFile throws an IOException, and
      // the branch below logs it and drops the entry.
      if (!internalLogFile.exists()) {
        try {
          val rootDir = File(internalRoot)

          if (!rootDir.exists()) {
            rootDir.mkdirs()
          }
        } catch (e: NullPointerException) {

        } catch (e: SecurityException) {

        }

        try {
          internalLogFile.createNewFile()

        } catch (e: IOException) {
          Log.e("calleniaSDK.file.$tag", "appendLogDebug() createNewFile Error : " + e.message + ", path : " + internalLogFile.absolutePath)
          return
        }
      }

      try
      {
        val now = Date()
        now.time = System.currentTimeMillis()

        dateFormat.format(now)
        // The file is opened in append mode and reopened for every entry; use closes it on error too.
        BufferedWriter(FileWriter(internalLogFile, true)).use { buf ->
          buf.append(dateFormat.format(now) + logString)
          buf.newLine()
        }
      }
      catch (e: IOException)
      {
        Log.e("calleniaSDK.file.$tag", "appendLogDebug() internal Error : " + e.message)
      }
    }

  }

  /**
   * Passes no context, so the text goes only to logcat. If file logging is on, it prints under the
   * "calleniaSDK.file." tag even when logEnabled is off.
   */
  fun writeLog(level: Int, tag: String, msg: String?) {
    writeFileLog(null, level, tag, msg)
  }
}
