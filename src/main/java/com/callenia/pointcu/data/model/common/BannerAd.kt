/*
 * Holds one banner or popup entry that Gson decodes from JSON. Each @SerializedName key maps to a
 * property, and @Expose marks it for Gson setups that skip unannotated fields. Serializable lets a
 * whole entry be written out through Java serialization.
 */
package com.callenia.pointcu.data.model.common

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every parameter has a default, so Kotlin emits a no-arg constructor that Gson calls, and keys
 * absent from the JSON keep these defaults; for example, a missing display_order leaves "0".
 * uiListIndex has no key annotations, so it stays -1 unless code sets it.
 */
data class BannerAd(
        var uiListIndex : Long = -1L,   // UI 목록에서 사용될 index
        @SerializedName("detail_id")
        @Expose
        val bannerId: Int = 0,
        @SerializedName("popup_id")
        @Expose
        val popupId: Int = 0,
        @SerializedName("display_order")
        @Expose
        var displayOrder: String? = "0",
        @SerializedName("title")
        @Expose
        val title: String = "",
        @SerializedName("banner_content_type")
        @Expose
        val contentType: String = "",
        @SerializedName("description_upper")
        @Expose
        val descUp: String = "",
        @SerializedName("description_lower")
        @Expose
        val descLow: String = "",
        @SerializedName("link_type")
        @Expose
        val linkType: String = "",
        @SerializedName("link_data")
        @Expose
        val linkUrl: String = "",
        @SerializedName("notice_title")
        @Expose
        val noticeTitle: String = "",
        @SerializedName("notice_content")
        @Expose
        val noticeContent: String = "",
        @SerializedName("notice_reg_date")
        @Expose
        val noticeDate: String = "",
        @SerializedName("offerwall_detail_id")
        @Expose
        val offerWallType: String = "",
        @SerializedName("service_detail_id")
        @Expose
        val serviceType: String = "",
        @SerializedName("url")
        @Expose
        val imgUrl: String = "") : Serializable {
    /**
     * Replaces the generated data-class text with the same sixteen properties under the label
     * BannerCalleNia, so logs show that label rather than BannerAd.
     */
    override fun toString(): String {
        return "BannerCalleNia(uiListIndex=$uiListIndex, bannerId=$bannerId, popupId=$popupId, displayOrder=$displayOrder, title=$title, contentType=$contentType, descUp=$descUp, descLow=$descLow, linkType=$linkType, linkUrl=$linkUrl, noticeTitle=$noticeTitle, noticeContent=$noticeContent, noticeDate=$noticeDate, offerWallType=$offerWallType, serviceType=$serviceType, imgUrl=$imgUrl)"
    }
}
