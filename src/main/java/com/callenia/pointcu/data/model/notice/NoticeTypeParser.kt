package com.callenia.pointcu.data.model.notice

/**
 * Matching is exact and case-sensitive; the first declared entry with that key wins.
 */
object NoticeTypeParser {
    // Unknown keys fall back to the normal notice type.
    fun parse(key: String): NoticeType =
        NoticeType.entries.firstOrNull { it.key == key } ?: NoticeType.NOTICE_TYPE_NORMAL
}
