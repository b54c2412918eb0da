/*
 * Gson-mapped roulette slice: an id, its prize points and the angle range it covers.
 */
package com.callenia.pointcu.data.model.event

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Roulette(
    @SerializedName("roulette_id")
    @Expose
    var id: Int = 0,

    @SerializedName("prize_point")
    @Expose
    var prizePoint: Int = 0,

    @SerializedName("start_angle")
    @Expose
    var startAngle: Int = 0,

    @SerializedName("end_angle")
    @Expose
    var endAngle: Int = 0
)
