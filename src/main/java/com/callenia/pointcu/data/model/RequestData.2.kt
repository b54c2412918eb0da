package com.callenia.pointcu.data.model

import com.callenia.pointcu.json.EntityX
import com.callenia.pointcu.json.JsonField
import java.io.File

class RequestData {
    /**
     * orderType goes out as gifticon_status. Paging defaults to page 0 with 20 items.
     */
    data class  RequestCouponMyItem(
        @JsonField("page")
        var page: Int = 0,
        @JsonField("size")
        var size: Int = 20,
        @JsonField("gifticon_status")
        var orderType: String = "",
    ): EntityX()

    data class  RequestCouponPartnerItem(
        @JsonField("shop_supply_type")
        var type: String = "P",
    ): EntityX()

    data class  RequestCouponItem(
        @JsonField("brand_code")
        var brandCode: String = "",

        @JsonField("order_field")
        var orderField: String = "",

        @JsonField("desc")
        var desc: Boolean = false,
    ): EntityX()



    /**
     * Wire keys differ from property names: encId is sent as reward_client_id and sha256 as
     * cipher_text, so match on the JsonField value.
     */
    data class  RequestCouponItemOrder(
        @JsonField("category_id")
        var categoryId: Int = 0, //카테고리 아이디

        @JsonField("brand_code")
        var brandCode: String = "", //브랜드코드

        @JsonField("goods_code")
        var goodsCode: String = "", //상품 아이디

        @JsonField("sale_price")
        var salePrice: Int = 0, //판매가

        @JsonField("count")
        var count: Int = 1, //주문수량

        @JsonField("reward_client_id")
        var encId: String = "", //받는사람 유저 아이디

        @JsonField("cipher_text")
        var sha256: String = "",
    ): EntityX()

    /**
     * Unlike the other requests, these fields carry no JsonField keys.
     */
    data class RequestFile(
        val fieldName:String,
        val uploadFile:File
    ): EntityX()
}
