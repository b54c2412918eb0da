/*
 * Describes one survey event, with Gson key names for its JSON fields, plus uiListIndex, eventType
 * and eventEnable, which carry no serialization annotations and are set in code.
 */
package com.callenia.pointcu.data.model.event

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Yes/no flags are held as strings, with positionYn defaulting to "Y" and the limitation and
 * participation flags to "N"; uiListIndex and surveyId start at -1 and eventType at TYPE_ROULETTE.
 */
data class SurveyData(
    var uiListIndex: Long = -1,
    @SerializedName("survey_id")
    @Expose
    val surveyId:Int = -1,
    @SerializedName("title_upper")
    @Expose
    var title:String = "",
    @SerializedName("title_lower")
    @Expose
    var message:String = "",
    @SerializedName("position_yn")
    @Expose
    val positionYn:String = "Y",
    @SerializedName("prize_point")
    @Expose
    val surveyPoint:Int = 0,
    @SerializedName("description")
    @Expose
    val surveyDesc:String = "",
    @SerializedName("total_limitation_yn")
    @Expose
    val surveyTotalLimitYn:String = "N",
    @SerializedName("age_gender_limitation_yn")
    @Expose
    val surveyGenderLimitYn:String = "N",
    @SerializedName("participation_yn")
    @Expose
    val participationYn:String = "N",
    var eventType:EventType = EventType.TYPE_ROULETTE,
    var eventEnable:Boolean = false
)
