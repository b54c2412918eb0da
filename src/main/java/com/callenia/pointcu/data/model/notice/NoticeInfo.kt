/*
 * Gson model for one notice. The annotated fields map to the notice_* keys, position_yn, popup_yn
 * and reg_date, with the Y/N flags defaulting to "N". The type and expand fields have no
 * @SerializedName or @Expose and keep their defaults unless code sets them.
 */
package com.callenia.pointcu.data.model.notice

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class NoticeInfo(
    @SerializedName("notice_id")
    @Expose
    var id: Int = 0,

    @SerializedName("notice_title")
    @Expose
    var title: String = "",

    @SerializedName("notice_content")
    @Expose
    var content: String = "",

    @SerializedName("position_yn")
    @Expose
    var positionTopYn: String = "N",

    @SerializedName("popup_yn")
    @Expose
    var popupYn: String = "N",

    @SerializedName("reg_date")
    @Expose
    var date: String = "",

    var type: String = NoticeType.NOTICE_TYPE_NORMAL.key,
    var expand: Boolean = false
) {
    override fun toString(): String {
        // popupYn and type are left out of this text.
        return "NoticeInfo(id=$id, title='$title', content='$content', positionTopYn='$positionTopYn', date='$date, expand=$expand')"
    }

}
