/*
 * Carries one required, read-only location string under the location key.
 */
package com.callenia.pointcu.data.model

import com.callenia.pointcu.json.EntityX
import com.callenia.pointcu.json.JsonField

data class RequestUiOrder(
    @field:JsonField("location")
    val location: String
) : EntityX()
