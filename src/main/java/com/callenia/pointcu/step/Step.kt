/*
 * Holds one day's step count, duration and date key.
 */
package com.callenia.pointcu.step

data class Step(val step: Int, val duration: Long, val date: String)
