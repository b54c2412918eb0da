/*
 * Copies LoginData field for field and JSON key for key, and serves as the result_data type of
 * LoginResponse, while LoginData serves JoinResponse. The two are separate data classes, so equals
 * never treats an instance of one as equal to an instance of the other.
 */
package com.callenia.pointcu.data.model.home

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class LoginDataVariant(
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
    // Printed under the same name as LoginData
    override fun toString(): String {
        // Text from either class therefore looks the same, and only the runtime class shows which
        // type produced it.
        return "LoginData(token=$token, dataGatheringId='$dataGatheringId', dataGatheringName='$dataGatheringName', isRegistered=$isRegistered, authLevel='$authLevel', guideUrl='$guideUrl')"
    }
}
