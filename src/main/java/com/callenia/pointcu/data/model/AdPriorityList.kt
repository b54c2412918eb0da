/*
 * True when no AdPriority in the list has an ad key; an empty list also yields true.
 */
package com.callenia.pointcu.data.model

fun List<AdPriority>.isEmptyKeys(): Boolean {
    return all { it.adKey.isEmpty() }
}
