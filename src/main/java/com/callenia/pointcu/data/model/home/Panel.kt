/*
 * Holds the panel fields from JSON as nullable strings: the yn flags kept as raw text, two comment
 * texts and an introduce URL.
 */
package com.callenia.pointcu.data.model.home

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * All defaults are null, so any key missing from the JSON leaves its property null.
 */
data class Panel(
    @SerializedName("panel_yn")
    @Expose
    var panelYn: String? = null,
    @SerializedName("panel_rejoin_yn")
    @Expose
    var panelRejoinYn: String? = null,
    @SerializedName("join_display_yn")
    @Expose
    var joinDisplayYn: String? = null,
    @SerializedName("join_comment")
    @Expose
    var joinComment: String? = null,
    @SerializedName("attendance_comment")
    @Expose
    var attendanceComment: String? = null,
    @SerializedName("introduce_url")
    @Expose
    var introduceUrl: String? = null
)
