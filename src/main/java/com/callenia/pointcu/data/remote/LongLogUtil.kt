/*
 * Logs a string in 2000-character slices, one AdLog.logInfo call per slice under the tag longLog,
 * sliced as in logResponse.
 */
package com.callenia.pointcu.data.remote

import com.callenia.pointcu.util.AdLog

fun String.longLog() {
    val maxLogSize = 2000

    // 문자열을 여러부분으로 나누어서 출력
    for (i in 0..this.length / maxLogSize) {
        val start = i * maxLogSize
        val end = (i + 1) * maxLogSize
        val part = if (end > this.length) this.substring(start) else this.substring(start, end)
        AdLog.logInfo("longLog",part)
    }
}
