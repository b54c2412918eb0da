/*
 * Carries the result_data payload of a join reply. The token is nullable and defaults to null,
 * while the data-gathering id and name, the registration flag, the auth level and the guide URL
 * default to empty or false.
 */
package com.callenia.pointcu.data.model.home

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class LoginData(
    @SerializedName("token")
    @Expose
    val token : String ?= null,
    @SerializedName("data_gathering_id")
    @Expose
    val dataGatheringId : String = "",
    @SerializedName("data_gathering_name")
    @Expose
    val dataGatheringName : String = "",
    @SerializedName("is_registered")
    @Expose
    val isRegistered : Boolean = false,
    @SerializedName("auth_level")
    @Expose
    val authLevel : String = "",
    @SerializedName("guide_url")
    @Expose
    val guideUrl : String = "",
) {
    /**
     * Only the string fields are quoted, so a null token prints as token=null and an empty id
     * prints as dataGatheringId=''.
     */
    override fun toString(): String {
        return "LoginData(token=$token, dataGatheringId='$dataGatheringId', dataGatheringName='$dataGatheringName', isRegistered=$isRegistered, authLevel='$authLevel', guideUrl='$guideUrl')"
    }
}
