/*
 * Orders AccelerationData by ascending value, so a sort puts the strongest sample last; a null
 * argument throws NullPointerException.
 */
package com.callenia.pointcu.step

import java.util.Comparator

class AccelerationDataComparator : Comparator<AccelerationData> {
        override fun compare(first: AccelerationData?, second: AccelerationData?): Int {
            return when {
                first?.value!! < second?.value!! -> -1
                first?.value!! > second?.value!! -> 1
                else -> 0
            }
        }
    }
