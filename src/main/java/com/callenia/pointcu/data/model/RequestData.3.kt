package com.callenia.pointcu.data.model

import com.callenia.pointcu.json.EntityX
import com.callenia.pointcu.json.JsonField

class RequestData {

    /**
     * A field the caller leaves unset keeps its default, such as modelName "none" or osVersion
     * "8".
     */
    data class RequestHome(
        @JsonField("step") var totalStep: Int = 0,
        @JsonField("duration") var totalDuration: Long = 0,
        @JsonField("target_date") var date: String = "",
        @JsonField("mobile_model_no") var modelName: String = "none",
        @JsonField("os_version") var osVersion: String = "8",
        @JsonField("carrier") var carrier: String = "K",
        @JsonField("gaid") var gaid: String = ""
    ) : EntityX()

    /**
     * The JsonField strings, not the property names, give the keys: couponCode maps to
     * "goods_code" and sha256 to "cipher_text". count defaults to 1.
     */
    data class RequestGifticonItemOrder(
        @JsonField("category_id") var categoryId: Int = 0,
        @JsonField("goods_code") var couponCode: String = "",
        @JsonField("sale_price") var price: Int = 0,
        @JsonField("count") var count: Int = 1,
        @JsonField("reward_client_id") var encId: String = "",
        @JsonField("cipher_text") var sha256: String = ""

    ) : EntityX()

    data class RequestInspection(
        @JsonField("os_type") var type: String = "A"
    ) : EntityX()
}
