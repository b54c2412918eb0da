/*
 * Gson model for a notice list response: it holds the count under total_count and the NoticeInfo
 * entries under notice_list, and both default to empty.
 */
package com.callenia.pointcu.data.model.notice

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class NoticeData(
    @SerializedName("total_count")
    @Expose
    val totalCount: Int = 0,

    @SerializedName("notice_list")
    @Expose
    var items: List<NoticeInfo> = emptyList()
) {
    override fun toString(): String {
        return "NoticeData(totalCount=$totalCount, items=$items)"
    }
}
