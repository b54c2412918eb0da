/*
 * Maps a placement code to its AdPlacement, or to APP_KEY_AD_UNKNOWN if none matches; isBanner is
 * true only for BANNER_HOME_SMALL.
 */
package com.callenia.pointcu.data.model

object AdPlacementParser {
    fun parse(code: String): AdPlacement {
        return AdPlacement.entries
            .firstOrNull { it.code == code }
            ?: AdPlacement.APP_KEY_AD_UNKNOWN
    }

    fun isBanner(code: String): Boolean {
        return parse(code) == AdPlacement.BANNER_HOME_SMALL
    }
}
