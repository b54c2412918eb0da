/*
 * Holds one benefit id, keyed benefit_id, defaulting to zero.
 */
package com.callenia.pointcu.data.model

import com.callenia.pointcu.json.EntityX
import com.callenia.pointcu.json.JsonField

data class RequestTicket(
    @field:JsonField("benefit_id")
    var id: Int = 0,
) : EntityX()
