/*
 * One mediation priority entry. Gson fills code, name and adKey from JSON, while priorityIndex and
 * adsType lack @SerializedName and @Expose and default to 0 and AD_POPCORN_FULL.
 */
package com.callenia.pointcu.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AdPriority(
    @SerializedName("priority_code")
    @Expose
    val code: String? = null,
    @SerializedName("priority_name")
    @Expose
    val name: String? = null,
    @SerializedName("ad_key")
    @Expose
    val adKey: String = "",

    var priorityIndex: Int = 0,
    var adsType: PopcornAdType? = PopcornAdType.AD_POPCORN_FULL
) : Serializable {

    /**
     * An entry with no ad key prints as an empty string.
     */
    override fun toString(): String {
        return if (adKey.isEmpty()) {
            ""
        } else {
            "AdsMediationPriority[$priorityIndex](code=$code, name=$name, adKey='$adKey', priorityType=$adsType)"
        }
    }
}
