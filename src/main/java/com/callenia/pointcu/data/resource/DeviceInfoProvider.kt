/*
 * Builds a readable device name from the build model and manufacturer, and maps the current
 * network operator name to a one-letter carrier code.
 */
package com.callenia.pointcu.data.resource

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import java.util.Locale

class DeviceInfoProvider(val context: Context) {

    fun getDeviceName(): String {

        val deviceModelName = Build.MODEL
        val manufacturer = Build.MANUFACTURER

        return when {
            // The prefix check keeps the manufacturer from appearing twice: model "samsung
            // SM-G991" with manufacturer "samsung" gives "Samsung SM-G991", while model "Pixel 7"
            // with manufacturer "Google" gives "Google Pixel 7".
            deviceModelName.lowercase(Locale.getDefault()).startsWith(manufacturer.lowercase(Locale.getDefault())) -> {
                deviceModelName.capitalize()
            }

            else -> {
                manufacturer.capitalize() + " " + deviceModelName
            }
        }
    }

    fun getCarrierCode(): String {

        val operator =
            (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).networkOperatorName.lowercase()

        return when {
            // The checks run in order, so a name starting with "kt" wins before the substring
            // tests, and a name that matches none of them, or an empty name, falls back to "K".
            operator.startsWith("kt") -> "K"
            operator.contains("sk") -> "S"
            operator.contains("lg") -> "L"
            else -> "K"
        }
    }

    companion object {
        /**
         * Uppercases only the first character and leaves the rest unchanged; an empty string is
         * returned as it is.
         */
        fun String.capitalize(): String {
            return if (isNotEmpty()) {
                if (!this[0].isUpperCase()) {
                    "${this[0].uppercaseChar()}${this.substring(1)}"
                } else {
                    this
                }
            } else this
        }
    }
}
