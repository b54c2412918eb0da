package com.callenia.pointcu.step

import android.os.SystemClock
import java.util.Collections
import kotlin.math.sqrt

class StepDetector {

    var listener: StepManager? = null

    val dataBuffer = mutableListOf<AccelerationData>()
    val filteredBuffer = mutableListOf<AccelerationData>()


    /**
     * Collects samples in batches of 8. Each full batch is turned into peaks, one listener call is
     * made per surviving peak, and then both buffers are emptied but for an unfinished run.
     */
    fun addAccelerationData(newData: AccelerationData) {


        this.dataBuffer.add(newData)

        if (dataBuffer.size >= 8) {
            for (data in dataBuffer) {

                // The magnitude of the acceleration vector is what the thresholds below are
                // compared against.
                val newValue = sqrt(((data.x * data.x) + (data.y * data.y) + (data.z * data.z)).toDouble())
                data.value = newValue

                // sensor time (nanoseconds since boot) to wall-clock milliseconds
                val elapsedTime = System.currentTimeMillis() - SystemClock.elapsedRealtime()
                // This turns nanoseconds since boot into milliseconds, then shifts by the
                // wall-clock offset. For example, 5,000,000,000 ns becomes 5,000 ms plus (now
                // minus elapsedRealtime).
                data.time = (data.time / 1000000) + elapsedTime

                filteredBuffer.add(data)
            }
            // keep the strongest sample of each run above the threshold
            val candidates = mutableListOf<AccelerationData>()
            var isStarted = true
            val temp = mutableListOf<AccelerationData>()
            // A sample at or below 12 ends a run. The run's largest value, which is the last
            // element after an ascending sort, becomes one candidate.
            for (filtered in filteredBuffer) {
                if (filtered.value > 12) {
                    temp.add(filtered)
                    isStarted = true
                } else {
                    if (isStarted) {
                        if (temp.size > 0) {
                            Collections.sort(temp, AccelerationDataComparator())
                            candidates.add(temp[temp.size - 1])
                            temp.clear()
                        }
                    }
                    isStarted = false
                }
            }

            // of two peaks closer than 400 ms, drop the weaker one
            val removeIndex = mutableListOf<Int>()


            // With fewer than two candidates the range is empty and nothing is removed.
            for (i in 0 until (candidates.size - 1)) {
                if (candidates[i + 1].time - candidates[i].time < 400) {
                    // When the two values are equal, the earlier candidate is the one dropped.
                    if (candidates[i + 1].value < candidates[i].value) {
                        removeIndex.add(i + 1)
                    } else {
                        removeIndex.add(i)
                    }
                }
            }

            // neighbouring pairs may mark the same index twice
            val uniqueIndex = removeIndex.distinct()
            // removeIndex is filled in non-decreasing order, so removing from the back keeps the
            // lower indices valid.
            for (i in uniqueIndex.size - 1 downTo 0) {
                println(i)
                candidates.removeAt(uniqueIndex[i])
            }

            for (center in candidates) {
                if (center.value > 30) {
                    listener!!.onAccelerationStep()
                } else if (center.value > 24) {
                    listener!!.onAccelerationStep()
                } else {
                    listener!!.onAccelerationStep()
                }
            }


            // A run still above the threshold at the end of the batch is kept, so the next batch
            // finishes it.
            filteredBuffer.clear()
            filteredBuffer.addAll(temp)
            dataBuffer.clear()
        }
    }
}
