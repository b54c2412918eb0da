/*
 * Carries server inspection details decoded by Gson: an id, a description, the inspection_yn value
 * kept as raw text, and a version string.
 */
package com.callenia.pointcu.data.model.common

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * All properties have defaults, so Gson builds it through the no-arg constructor and absent keys
 * keep 0 or empty strings.
 */
data class InspectionData(
        @SerializedName("inspection_id")
        @Expose
        var id: Int = 0,
        @SerializedName("description")
        @Expose
        var serverInspectionDesc: String = "",
        @SerializedName("inspection_yn")
        @Expose
        var serverInspectionYn: String = "",
        @SerializedName("version")
        @Expose
        var version: String = ""
) {
    override fun toString(): String {
        return "InspectionData(id=$id, serverInspectionDesc=$serverInspectionDesc, serverInspectionYn=$serverInspectionYn, version=$version)"
    }
}
