/*
 * Maps a numeric code to its HomeMenuItem; unmatched codes yield RANKING.
 */
package com.callenia.pointcu.data.model.home

object HomeMenuItemParser {
    fun parse(code: Int): HomeMenuItem? {
        return HomeMenuItem.values().find { it.code == code } ?: HomeMenuItem.RANKING
    }
}
