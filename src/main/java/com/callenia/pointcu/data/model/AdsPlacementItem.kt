/*
 * Gson-mapped placement entry whose priority list can be rotated so that requests start after the
 * entry shown most recently. The JSON supplies the location code, name, extension data and ordered
 * priority list. The placement type and last-shown priority are plain mutable fields set by the
 * calling code. loadRotationPriority reads lastShowPriority to produce the order for the next
 * load.
 */
package com.callenia.pointcu.data.model

import com.callenia.pointcu.util.AdLog
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AdsPlacementItem(
    @SerializedName("advertisement_location") @Expose
    val adsCallerCode: String = "",
    @SerializedName("advertisement_location_name") @Expose
    val adsCallerName: String? = null,
    @SerializedName(value = "extension_data_1") @Expose
    val exData1: String = "",
    @SerializedName(value = "extension_data_2") @Expose
    val exData2: String = "",
    var adsPlacementType: AdPlacement? = null,
    @SerializedName("advertisement_list") @Expose
    var priorityItems: List<AdPriority> = listOf(),
    var lastShowPriority: AdPriority? = null
) {
    fun loadRotationPriority(): List<AdPriority> {
        AdLog.logDebug("calleniaSDK","[ADS] loadRotationPriority() lastShowPriority : $lastShowPriority, priorityItems : $priorityItems")

        // With nothing shown yet, the list comes back unchanged and unfiltered, so entries with
        // empty adKey are kept.
        if(lastShowPriority == null) {
            return priorityItems
        } else {
            val list = arrayListOf<AdPriority>()

            // -1 when the last shown priority is no longer in the list
            val lastShowIdx = this.priorityItems.indexOfFirst {
                lastShowPriority?.priorityIndex == it.priorityIndex
            }

            //lastShowPriority 다음거 먼저
            list.addAll(this.priorityItems.filterIndexed {idx, it ->
                idx > lastShowIdx
            }.filter {
                //노멀이 빈값일 수 있음
                it.adKey.isNotEmpty()
            })

            // Entries up to and including the last shown one go after the rest. For example, with
            // [A, B, C, D] and B last shown (index 1), the result is C, D, A, B. If no entry
            // matches (index -1), this step adds nothing and the first step keeps the whole
            // filtered list.
            list.addAll(this.priorityItems.filterIndexed {idx, it ->
                idx <= lastShowIdx
            }.filter {
                //노멀이 빈값일 수 있음
                it.adKey.isNotEmpty()
            })

            return list
        }
    }

    override fun toString(): String {
        // Returns an empty string when priorityItems.isEmptyKeys() holds.
        if(priorityItems.isEmptyKeys()) return ""
        // lastShowPriority, exData1 and exData2 are left out of this text.
        return "AdsMediation(adsCallerCode='$adsCallerCode', adsCallerName=$adsCallerName, adsRequestType=$adsPlacementType, priorityItems=$priorityItems)"
    }
}
