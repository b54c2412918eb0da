/*
 * Holds a delete type and a member code, keyed delete_type and member_code; neither has a default.
 */
package com.callenia.pointcu.data.model

import com.callenia.pointcu.json.EntityX
import com.callenia.pointcu.json.JsonField

data class RequestSignOut(
    @field:JsonField("delete_type")
    val type: String,
    @field:JsonField("member_code")
    val id: String,
) : EntityX()
