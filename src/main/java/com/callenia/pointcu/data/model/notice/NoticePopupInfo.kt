/*
 * Gson model for one popup entry, read from JSON as id, title, content, position flag and
 * registration date. It also has an unannotated type that defaults to the normal notice key, and
 * its toString shortens long content.
 */
package com.callenia.pointcu.data.model.notice

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class NoticePopupInfo(
    @SerializedName("popup_id")
    @Expose
    var id: Int = 0,

    @SerializedName("title")
    @Expose
    var title: String = "",

    @SerializedName("content")
    @Expose
    var content: String = "",

    @SerializedName("position_yn")
    @Expose
    var positionTopYn: String = "N",

    @SerializedName("reg_date")
    @Expose
    var date: String = "",

    var type: String = NoticeType.NOTICE_TYPE_NORMAL.key
){
    override fun toString(): String {
        // Long content is shortened to its first 95 characters
        val displayContent = when {
            content.isEmpty() -> ""
            // Only content longer than 100 characters is cut. For example, 150 characters become
            // 95, while content of exactly 100 characters stays whole.
            content.length > 100 -> content.substring(0, 95)
            else -> content
        }

        return "NoticePopupInfo(id=$id, content='$displayContent')," +
                " date='$date', title='$title', positionTopYn='$positionTopYn')"
    }
}
