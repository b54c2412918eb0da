/*
 * Defines request payloads as nested data classes, each extending EntityX, with every property
 * except those of RequestFile tagged with a snake_case key through JsonField. RequestData holds no
 * state and only groups the classes, so callers refer to them as RequestData.RequestHome and so
 * on. Some properties use the @field: target, which places JsonField on the backing field. The
 * rest omit a target, so Kotlin picks the constructor parameter if JsonField allows it, then the
 * property, then the field. Defaults let a caller pass only the values that differ.
 */
package com.callenia.pointcu.data.model

import com.callenia.pointcu.json.EntityX
import com.callenia.pointcu.json.JsonField
import java.io.File

class RequestData {
    /**
     * Kotlin names and keys differ here and in many classes below: id is tagged benefit_id.
     * Renaming the property leaves the key unchanged, while editing the JsonField string changes
     * it. Leaving location out gives "CW".
     */
    data class RequestBenefitInfo(
        @field:JsonField("benefit_id")
        var id : Int,
        @field:JsonField("location")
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
     * id, point and type have no defaults and must be supplied. encId and sha256 default to empty
     * strings and carry reward_client_id and cipher_text, the same key pair used by the coupon and
     * gifticon orders, the mission ticket and the money box requests.
     */
    data class PostBenefitGame(
        @field:JsonField("benefit_id")
        var id : Int,
        @field:JsonField("win_point")
        var point : Int,
        @field:JsonField("benefit_type")
        var type : String,
        @field:JsonField("reward_client_id")
        var encId: String = "",
        @field:JsonField("cipher_text")
        var sha256: String = "",
    ) : EntityX()

    data class PostBenefitGameList(
        @field:JsonField("benefit_type")
        var type : String
    ) : EntityX()

    /**
     * All three default to "", so RequestChartStep() builds an instance whose every field is
     * empty.
     */
    data class RequestChartStep(
        @field:JsonField("start_date")
        var startDate : String = "",
        @field:JsonField("end_date")
        var endDate : String = "",
        @field:JsonField("type")
        var type: String = ""
    ) : EntityX()

    data class PostHomePopupConfirm(
        @JsonField("id")
        var id: Int = 0,
        @JsonField("popup_type")
        var type: String = ""
    ) : EntityX()

    /**
     * For example, RequestCouponMyItem(page = 2) keeps size 20 and an empty orderType, the
     * property tagged gifticon_status.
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

    /**
     * desc is the only Boolean property among these classes and defaults to false.
     */
    data class  RequestCouponItem(
        @JsonField("brand_code")
        var brandCode: String = "",

        @JsonField("order_field")
        var orderField: String = "",

        @JsonField("desc")
        var desc: Boolean = false,
    ): EntityX()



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
     * No property here has a JsonField tag; the class pairs a name string with a java.io.File. The
     * generated equals compares the File objects, which File.equals does by path.
     */
    data class RequestFile(
        val fieldName:String,
        val uploadFile:File
    ): EntityX()

    /**
     * totalDuration is a Long while totalStep is an Int. Apart from date and gaid, the string
     * fields default to non-empty placeholders, so RequestHome() already holds "none", "8" and
     * "K".
     */
    data class RequestHome(
        @field:JsonField("step") var totalStep: Int = 0,
        @field:JsonField("duration") var totalDuration: Long = 0,
        @field:JsonField("target_date") var date: String = "",
        @field:JsonField("mobile_model_no") var modelName: String = "none",
        @field:JsonField("os_version") var osVersion: String = "8",
        @field:JsonField("carrier") var carrier: String = "K",
        @field:JsonField("gaid") var gaid: String = ""
    ) : EntityX()

    /**
     * Uses the same keys as RequestCouponItemOrder except brand_code. Here couponCode and price
     * are the properties tagged goods_code and sale_price.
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
        @field:JsonField("os_type") var type: String = "A"
    ) : EntityX()

    /**
     * Both properties are val, so changing one needs copy(), for example login.copy(gaid =
     * newGaid).
     */
    data class RequestLogin(
        @field:JsonField("member_code") val memberId: String,
        @field:JsonField("gaid") val gaid: String
    ) : EntityX();

    /**
     * Only the first four parameters lack defaults. height, weight, age and gender are Strings
     * defaulting to "0", not numbers.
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

    /**
     * Every property is required; unlike RequestJoin, nothing here has a default.
     */
    data class RequestJoinOld(
        @field:JsonField("nickname") val nickName: String,
        @field:JsonField("email") val email: String,
        @field:JsonField("ranking_address1") val address1: String,
        @field:JsonField("ranking_address2") val address2: String
    ) : EntityX();

    data class RequestLocationBenefitInfo(
        @field:JsonField("benefit_type") var type: String,
        @field:JsonField("location") var location: String = "CG",
    ) : EntityX();

    data class RequestLoginOld(
        @field:JsonField("phone")
        val phone: String,
        @field:JsonField("uuid")
        var uuid: String,
        @field:JsonField("gaid")
        var gaid: String,
        @field:JsonField("fcm_token")
        val fcmToken: String
    ) : EntityX()

    data class RequestMission(
        @field:JsonField("mission_id")
        var id: Int = 0,
        @field:JsonField("step")
        var totalStep: Int = 0
    ) :
        EntityX()

    /**
     * missionPlusId is a required String, while scheduleId is an Int defaulting to 0.
     */
    data class RequestMissionPlusConfirm(
        @field:JsonField("mission_plus_id")
        var missionPlusId: String,
        @field:JsonField("schedule_id")
        var scheduleId: Int = 0
    ) :
        EntityX()

    data class RequestMissionTicketConfirm(
        @field:JsonField("mission_id")
        var id: Int = 0,
        @field:JsonField("reward_client_id")
        var encId: String = "",
        @field:JsonField("cipher_text")
        var sha256: String = ""
    ) :
        EntityX()

    data class RequestMoneyBoxConfirm(
        @field:JsonField("moneybox_id")
        var moneyBoxId: Int = 0,
        @field:JsonField("moneybox_schedule_id")
        var scheduleId: Int = 0,
        @field:JsonField("reward_client_id")
        var encId: String = "",
        @field:JsonField("cipher_text")
        var sha256: String = ""
    ) :
        EntityX()

    /**
     * page and size have no defaults here, unlike RequestCouponMyItem where size falls back to 20.
     */
    data class RequestNotice(
        @field:JsonField("type")
        var type: String,
        @field:JsonField("page")
        var page: Int,
        @field:JsonField("size")
        var size: Int

    ) : EntityX()

    data class RequestPointHistory(
        @field:JsonField("year")
        var year: Int = 0,
        @field:JsonField("month")
        var month: Int = 0
    ) :
        EntityX()

    /**
     * questionId defaults to -1 rather than 0. Each construction evaluates mutableListOf() anew,
     * so default instances never share a list. copy() is shallow, however, and hands the same list
     * objects to the new instance, so adding to one copy's answerList shows in the other.
     */
    data class SurveyAnswerPostData(
        @JsonField("question_id")
        var questionId: Int = -1,
        @JsonField("answer_id_list")
        var answerList: MutableList<Int> = mutableListOf(),
        @JsonField("answer_sequence_list")
        var answerSequenceList: MutableList<Int> = mutableListOf(),
        @JsonField("answer")
        var answer: String = "",
        @JsonField("answer_type")
        var answerType: String = "",
    ) : EntityX() {
        companion object {
        }
    }

    data class RequestUserData(
        @JsonField("gender")
        val gender: String,

        @JsonField("birth_year")
        val birthYear: String
        ) : EntityX()
}
