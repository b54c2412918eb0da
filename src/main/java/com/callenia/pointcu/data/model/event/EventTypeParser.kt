/*
 * Finds the first EventType whose code matches; unmatched codes yield TYPE_ROULETTE.
 */
package com.callenia.pointcu.data.model.event

object EventTypeParser {
    fun parse(code: String): EventType {
        return EventType.entries.firstOrNull { it.code == code } ?: EventType.TYPE_ROULETTE
    }
}
