/*
 * Describes one offer-wall or banner entry parsed from JSON by Gson: display text, link target,
 * notice fields, image URL and menu ids. Entries sort by numeric display order. menuNavigation has
 * no JSON key, so it can only be set in code after parsing.
 */
package com.callenia.pointcu.data.model.common

import com.callenia.pointcu.data.model.home.HomeMenuItem
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class OfferWallData(
    @SerializedName("title") @Expose val contentName : String? =null,
    @SerializedName("banner_type") @Expose val bannerType : String? =null,
    @SerializedName("display_order") @Expose val order: String = "0",
    @SerializedName("banner_content_type") @Expose val contentType: String = "I",
    @SerializedName("description_upper") @Expose val title: String? = null,
    @SerializedName("description_lower") @Expose val titleSub: String? = null,
    @SerializedName("link_type") @Expose val linkType: String? = null,
    @SerializedName("link_data") @Expose val linkUrl: String? = null,
    @SerializedName("notice_title") @Expose val noticeTitle : String? = null,
    @SerializedName("notice_content") @Expose val noticeContent : String? = null,
    @SerializedName("notice_reg_date") @Expose val noticeRegDate : String? = null,
    @SerializedName("menu_id") @Expose val menuId: String? = null,
    @SerializedName("offerwall_id") @Expose val offerWallType: String? = null,
    @SerializedName("image_url") @Expose var imgUrl: String? = null,
    @SerializedName("menu_list") @Expose val menuList: List<String> = emptyList(),
    var menuNavigation : HomeMenuItem? = null ) : Comparable<Any?>{

    override fun compareTo(other: Any?): Int {
        // Both orders go through toInt, so "2" sorts before "10", unlike a string comparison. A
        // non-numeric order throws NumberFormatException, and any other argument type throws
        // ClassCastException.
        return order.toInt().compareTo((other as OfferWallData).order.toInt())
    }

    companion object

}
