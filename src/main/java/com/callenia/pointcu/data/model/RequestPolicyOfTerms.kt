/*
 * Carries a terms type and a user type as JsonField-keyed properties, both defaulting to empty
 * strings.
 */
package com.callenia.pointcu.data.model

import com.callenia.pointcu.json.EntityX
import com.callenia.pointcu.json.JsonField

data class RequestPolicyOfTerms(
    @field:JsonField("type")
    var termsType: String = "",

    @field:JsonField("user_type")
    var userType: String = "",
) : EntityX()
