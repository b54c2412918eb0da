/*
 * Maps a code string to its PopcornAdType, falling back to AD_POPCORN_FULL when none matches.
 */
package com.callenia.pointcu.data.model

object PopcornAdTypeParser {
    fun parse(code: String): PopcornAdType {
        return PopcornAdType.entries
            .firstOrNull { it.code == code }
            ?: PopcornAdType.AD_POPCORN_FULL // 기본값
    }
}
