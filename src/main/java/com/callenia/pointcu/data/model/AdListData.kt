/*
 * Gson-mapped holder for the mediation placement list and two network app IDs; each absent field
 * falls back to an empty list or empty string.
 */
package com.callenia.pointcu.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AdListData(
    @SerializedName(value = "mediation_list") @Expose
    val items: List<AdsPlacementItem> = emptyList(),
    @SerializedName(value = "pangle_app_id") @Expose
    val pangleAppId: String = "",
    @SerializedName(value = "unity_game_id") @Expose
    val unityGameId: String = "",
) {
    override fun toString(): String {
        // The rendered text lists all three fields, nesting each placement's own toString output.
        return "AdsMediationList(items=$items, pangleAppId=$pangleAppId, unityGameId=$unityGameId)"
    }
}
