/*
 * Gson model that wraps the popup_list array as NoticePopupInfo items, defaulting to an empty
 * list.
 */
package com.callenia.pointcu.data.model.notice

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class NoticePopupData(
    @SerializedName("popup_list")
    @Expose
    var items: List<NoticePopupInfo> = emptyList()
) {
    override fun toString(): String {
        return "NoticePopupData(items=$items)"
    }
}
