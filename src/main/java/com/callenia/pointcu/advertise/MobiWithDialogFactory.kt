/*
 * The dialog's arguments are packed into a Bundle before it is returned. zoneId, gaId and adsType
 * are always stored. Each optional value is stored only when it is non-null, so its key is absent
 * otherwise.
 */
package com.callenia.pointcu.advertise

import android.os.Bundle
import com.callenia.pointcu.data.model.AdPlacement
import com.callenia.pointcu.data.model.AdPriority
import com.callenia.pointcu.data.model.PopcornAdType
import com.google.gson.Gson

internal object MobiWithDialogFactory {
    @JvmStatic
    fun createDialog(
        adsType: PopcornAdType,
        zoneId: String,
        gaId: String,
        hasCurationAd: Boolean?,
        triggerInfo: AdPlacement?,
        triggerPriority: AdPriority?,
    ): MobiWithDialog {
        val dialog = MobiWithDialog()
        val bundle = Bundle().apply {
            putSerializable("adsType", adsType)
            putString("zoneId", zoneId)
            putString("gaId", gaId)
            hasCurationAd?.let { putBoolean("cuAdvertise", it) }
            triggerInfo?.let { putSerializable("placement", it) }
            // The priority is stored as a Gson JSON string, not as a Serializable, so the reader
            // has to parse it with Gson.
            triggerPriority?.let { putString("priority", Gson().toJson(it)) }
        }
        dialog.arguments = bundle
        return dialog
    }
}
