/*
 * Builds a RewardBannerDialog along with its arguments bundle. The ad type is stored as
 * Serializable and the zone and GA ids as strings. Optional values are written only when non-null,
 * so a missing key means no value was given; priority is stored as Gson JSON text.
 */
package com.callenia.pointcu.advertise

import android.os.Bundle
import com.callenia.pointcu.data.model.AdPlacement
import com.callenia.pointcu.data.model.AdPriority
import com.callenia.pointcu.data.model.PopcornAdType
import com.google.gson.Gson

internal object RewardBannerDialogFactory {
  fun newInstance(
    adsType: PopcornAdType,
    zoneId: String,
    gaId: String,
    cuAdvertise: Boolean?,
    placement: AdPlacement?,
    priority: AdPriority?,
  ): RewardBannerDialog {
    val dialog = RewardBannerDialog()
    dialog.arguments = Bundle().apply {
      putSerializable("adsType", adsType)
      putString("zoneId", zoneId)
      putString("gaId", gaId)
      // Because the key is written only when a value is given, the reader can tell an absent flag
      // apart from false.
      cuAdvertise?.let { putBoolean("cuAdvertise", it) }
      placement?.let { putSerializable("placement", it) }
      priority?.let { putString("priority", Gson().toJson(it)) }
    }
    return dialog
  }
}
