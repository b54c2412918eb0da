/*
 * Gson model for one dated step and duration record, ordered by its date and printed with a
 * formatted date.
 */
package com.callenia.pointcu.data.model.info

import com.callenia.pointcu.util.AdUtils
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Only date, duration and step are mapped from JSON; isSnapped, dateString and uiDate are plain
 * properties that keep their defaults until set.
 */
data class Statistic(
    @SerializedName("date")
    @Expose
    var date: Long = 0,

    @SerializedName("duration")
    @Expose
    var duration: Int = 0,

    @SerializedName("step")
    @Expose
    var step: Int = 0,


    var isSnapped: Boolean = false,
    var dateString: String = "",
    var uiDate: String = ""
) : Comparable<Any?> {
    /**
     * Ordering uses date alone, so two records with equal dates compare as 0 even if their steps
     * differ.
     */
    override fun compareTo(other: Any?): Int {
        // A null or non-Statistic argument makes this cast throw.
        return this.date.compareTo((other as Statistic).date)
    }


    override fun toString(): String {
        return "Statistic(date=${AdUtils.formatDateTime(date)}, duration=$duration, step=$step, isSnapped=$isSnapped, dateString='$dateString', uiDate='$uiDate')"
    }


}
