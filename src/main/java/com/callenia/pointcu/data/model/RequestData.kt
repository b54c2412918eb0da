package com.callenia.pointcu.data.model

import com.callenia.pointcu.json.EntityX
import com.callenia.pointcu.json.JsonField

class RequestData {
    /**
     * location falls back to "CW" when a caller passes only the benefit id.
     */
    data class RequestBenefitInfo(
        @JsonField("benefit_id")
        var id : Int,
        @JsonField("location")
        var location : String = "CW"
    ) : EntityX()

    data class RequestCouponBrand(
        @JsonField("category_id")
        var categoryId : Int = 0,
        @JsonField("order_field")
        var orderField : String = ""
    ) : EntityX()

    data class RequestBanner(
        @JsonField("banner_type")
        var bannerType: String
    ) : EntityX()

    /**
     * Property names differ from their keys here: sha256 is sent as cipher_text and encId as
     * reward_client_id, so renaming a property leaves the JSON key unchanged.
     */
    data class PostBenefitGame(
        @JsonField("benefit_id")
        var id : Int,
        @JsonField("win_point")
        var point : Int,
        @JsonField("benefit_type")
        var type : String,
        @JsonField("reward_client_id")
        var encId: String = "",
        @JsonField("cipher_text")
        var sha256: String = "",
    ) : EntityX()

    data class PostBenefitGameList(
        @JsonField("benefit_type")
        var type : String
    ) : EntityX()

    /**
     * Every field has a default, so this request can be built with no arguments.
     */
    data class RequestChartStep(
        @JsonField("start_date")
        var startDate : String = "",
        @JsonField("end_date")
        var endDate : String = "",
        @JsonField("type")
        var type: String = ""
    ) : EntityX()

    data class PostHomePopupConfirm(
        @JsonField("id")
        var id: Int = 0,
        @JsonField("popup_type")
        var type: String = ""
    ) : EntityX()
}
