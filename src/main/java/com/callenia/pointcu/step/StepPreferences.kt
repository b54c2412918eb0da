/*
 * Stores step counter state in one private SharedPreferences file and derives the day's totals
 * from it. Each write commits synchronously and swallows exceptions; a missing key or a failed
 * read gives 0. The day's total is the system counter's last value minus its first value, plus a
 * stored reboot count and a stored sync count. saveRebootStepCount and saveOtherSyncStepTodayCount
 * fold readings into those stored counts, and the second also moves the baseline.
 */
package com.callenia.pointcu.step

import android.content.Context
import android.content.SharedPreferences
import com.callenia.pointcu.service.StepNotifier
import com.callenia.pointcu.util.AdLog
import com.callenia.pointcu.util.AdUtils

class StepPreferences(context: Context){
    val prefs: SharedPreferences = context.getSharedPreferences("pref.stepManager.stepData", Context.MODE_PRIVATE)

    /**
     * Takes the value first and the key second, the reverse of putLong. commit blocks until the
     * write finishes, and its result is ignored.
     */
    fun putInt(v: Int, p: String) {
        try {
            prefs.edit()?.putInt(p, v)?.commit()
        } catch (e: Exception) { }
    }

    /**
     * A missing key, a failed read and a stored zero all return 0, so callers cannot tell them
     * apart.
     */
    fun getInt(p: String): Int {
        return try {
            prefs.getInt(p, 0)
        } catch (e: Exception) {
            0
        }
    }

    fun getSystemStepRebootCount(): Int = getInt("key.stepManager.systemStepReBootCount")

    fun resetSystemStepRebootCount() {
        putInt(0, "key.stepManager.systemStepReBootCount")
    }

    fun putLong(key: String, value: Long) {
        try {
            prefs.edit()?.putLong(key, value)?.commit()
        } catch (e: java.lang.Exception) {
        }
    }

    fun getLong(key: String): Long {
        return try {
            prefs.getLong(key, 0)
        } catch (e: Exception) {
            0
        }
    }

    /**
     * Zero is never written, so this setter cannot reset the stored count to 0; setTodayStepTime
     * ignores 0L in the same way.
     */
    fun setTodayStepCount(value: Int) {
        if (value != 0) {
            putInt(value, "key.stepManager.todayStepCount")
        }
    }

    fun getTodayStepCount(): Int = getInt("key.stepManager.todayStepCount")

    fun setTodayStepTime(value: Long) {
        if (value != 0L) {
            putLong("key.stepManager.todayStepTime", value)
        }
    }

    // falls back to an estimate from the step count when the stored time is missing or implausible
    fun getTodayStepTime(): Long {
        var time: Long
        return try {
            val stepCount = getTotalSteps()
            time = getLong("key.stepManager.todayStepTime")
            // Example: with 1,000 steps the stored time may be at most 1,600,000 ms, so a stored 0
            // or 2,000,000 becomes 1,400,000. With zero steps every stored value fails the check,
            // and the result is 0.
            if (time <= 0 || time > (stepCount * 1600L)) {
                time = stepCount * 1400L
            }
            time
        } catch (e: Exception) {
            0
        }

    }

    fun setTodayLastStepTime(value: Long) {
        putLong("key.stepManager.todayLastStepTime", value)
    }

    fun getTodayLastStepTime(): Long = getLong("key.stepManager.todayLastStepTime")

    fun setTodayAccStepCount(value: Int) {
        putInt(value, "key.stepManager.todayAccStepCount")
    }

    fun getTodayAccStepCount(): Int = getInt("key.stepManager.todayAccStepCount")

    fun setTodayAccStepTime(value: Long) {
        putLong("key.stepManager.todayAccStepTime", value)
    }

    fun getTodayAccStepTime(): Long = getLong("key.stepManager.todayAccStepTime")

    fun setTodayLastAccStepTime(value: Long) {
        putLong("key.stepManager.todayLastAccStepTime", value)
    }

    fun getTodayLastAccStepTime(): Long = getLong("key.stepManager.todayLastAccStepTime")

    fun setSystemStepFirstCount(value: Int) {
        putInt(value, "key.stepManager.systemStepFirstCount")
    }

    fun getSystemStepFirstCount(): Int = getInt("key.stepManager.systemStepFirstCount")

    fun setSystemStepLastCount(value: Int) {
        putInt(value, "key.stepManager.systemStepLastCount")
    }

    fun getSystemStepLastCount(): Int = getInt("key.stepManager.systemStepLastCount")


    /**
     * Example: first 10,000, last 12,500, reboot count 300 and sync count 2,000 give 2,800 + 2,000
     * = 4,800.
     */
    fun getTotalSteps() : Int {
        val syncSteps = getInt("key.other.sync.stepCount")
        val todaySteps = (getInt("key.stepManager.systemStepLastCount") - getInt("key.stepManager.systemStepFirstCount")) + getSystemStepRebootCount()

        return if (syncSteps != 0)  {
            todaySteps + syncSteps
        } else {
            todaySteps
        }
    }

    /**
     * Example: first 100, last 600 and a reboot count of 50 store 550. The first and last counts
     * are not changed here.
     */
    fun saveRebootStepCount() {
        val firstSteps: Int = getSystemStepFirstCount()
        val lastSteps: Int = getSystemStepLastCount()
        val synchStep = getInt("key.other.sync.stepCount")
        val todaySteps = lastSteps - firstSteps
        val savedRebootSteps = getSystemStepRebootCount()
        val plusSteps = savedRebootSteps + todaySteps

        AdLog.logDebug(
            "step.pref",
            "stepSaveTodayRebootCount firstSteps : $firstSteps, lastSteps : $lastSteps, todaySteps : $todaySteps, savedRebootSteps : $savedRebootSteps, plusSteps : $plusSteps"
        )

        putInt(plusSteps, "key.stepManager.systemStepReBootCount")
    }

    /**
     * Makes the current system reading the new baseline. first becomes last, the reboot count
     * becomes 0 and todaySteps is stored as the sync count, so getTotalSteps right afterwards
     * returns exactly todaySteps. A notification showing that total is then posted, unless
     * createCustomStepNotification returns null.
     */
    fun saveOtherSyncStepTodayCount(context: Context, todaySteps: Int) {
        putLong("key.stepManager.todayLastStepTime", System.currentTimeMillis())

        val lastSteps = getInt("key.stepManager.systemStepLastCount")
        putInt(lastSteps, "key.stepManager.systemStepFirstCount")
        putInt(0, "key.stepManager.systemStepReBootCount")
        putInt(todaySteps, "key.other.sync.stepCount")

        AdLog.logDebug(
            "step.pref",
            "saveOtherSyncStepTodayCount firstSteps : ${getInt("key.stepManager.systemStepFirstCount")}, lastSteps : ${getInt("key.stepManager.systemStepLastCount")}"
        )

        val notifier = StepNotifier.provider.provide(context)

        val notification = notifier.createCustomStepNotification(context,AdUtils.formatNumber(getTotalSteps()),"CalleNiaStepManager")

        if (notification != null) {
            notifier.showNotification(notification)
        }
    }

    /**
     * The key is logged at error level before the commit. A commit that returns false produces no
     * further log; only a thrown exception logs the exception message.
     */
    fun removeKey(key: String) {
        try {
            prefs.edit()?.remove(key)?.let {
                AdLog.logError("step.pref", "remove [$key]")
                it.commit()
            }
        } catch (e: Exception) {
            AdLog.logError("step.pref", "remove [$key] exception")
        }
    }

    /**
     * Clearing the sync count leaves getTotalSteps with only the system-counter difference and the
     * reboot count.
     */
    fun resetFirstSaveCount() {
        putInt(0, "key.samsnug.health.stepFirstSaveCount")
        putInt(0, "key.other.sync.stepCount")
    }
}
