package com.callenia.pointcu.step

import java.util.Comparator

/**
 * Orders samples by their computed value, ascending. Either argument being null, or having a null
 * value, throws NullPointerException.
 */
class AccelerationDataComparator : Comparator<AccelerationData> {
        override fun compare(p0: AccelerationData?, p1: AccelerationData?): Int {
            return when {
                p0?.value!! < p1?.value!! -> -1
                p0?.value!! > p1?.value!! -> 1
                else -> 0
            }
        }
    }
