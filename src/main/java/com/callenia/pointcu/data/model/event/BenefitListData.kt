/*
 * Wraps the JSON data_list array as BenefitData items, which default to an empty list.
 */
package com.callenia.pointcu.data.model.event

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class BenefitListData (
    @SerializedName("data_list")
    @Expose
    var dataList: List<BenefitData> = emptyList()
)
