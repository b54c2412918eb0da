package com.callenia.pointcu.data.model

import com.callenia.pointcu.json.EntityX
import com.callenia.pointcu.json.JsonField

class RequestData {


    data class RequestLogin(
        @field:JsonField("member_code") val memberId: String,
        @field:JsonField("gaid") val gaid: String
    ) : EntityX();

    /**
     * Height, weight, age and gender are strings defaulting to "0", and other optional text
     * defaults to "", so only the first four values are required.
     */
    data class RequestJoin(
        @field:JsonField("member_code") val memberId: String,
        @field:JsonField("package_code") val packageCode: String,
        @field:JsonField("gaid") val gaid: String,
        @field:JsonField("data_gathering_id") val dataGatheringCode: String,
        @field:JsonField("nickname") val nickName: String = "",
        @field:JsonField("email") val email: String = "",
        @field:JsonField("height") val height: String = "0",
        @field:JsonField("weight") val weight: String = "0",
        @field:JsonField("ranking_address1") val rankingAddress1: String = "",
        @field:JsonField("ranking_address2") val rankingAddress2: String = "",
        @field:JsonField("member_referral_code") val referralCode: String = "",
        @field:JsonField("terms_list") val termsList: String = "",
        @field:JsonField("birth") val birth: String = "",
        @field:JsonField("age") val age: String = "0",
        @field:JsonField("gender") val gender: String = "0"
    ) : EntityX();

    data class RequestJoinOld(
        @field:JsonField("nickname") val nickName: String,
        @field:JsonField("email") val email: String,
        @field:JsonField("ranking_address1") val address1: String,
        @field:JsonField("ranking_address2") val address2: String
    ) : EntityX();

    /**
     * location falls back to "CG" when not given.
     */
    data class RequestLocationBenefitInfo(
        @field:JsonField("benefit_type") var type: String,
        @field:JsonField("location") var location: String = "CG",
    ) : EntityX();
}
