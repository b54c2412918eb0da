/*
 * Counts steps either from the system step counter, which reports a running total since boot, or
 * from accelerometer samples passed to StepDetector, which calls back onAccelerationStep for each
 * step it finds. Both paths end in addStep, which stores the latest system count and today's
 * walking time in the shared preferences, then calls notifyStep to push the total to every
 * listener and refresh the notification. appContext and preferences in the companion must be set
 * first, then initStepManager must run before startStep, because startStep returns early while
 * sensorManager is null. resetDayOf moves the baseline to the current count at the start of a new
 * day.
 */
package com.callenia.pointcu.step

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import com.callenia.pointcu.util.AdLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Step engine: counts with the system step counter, or with the accelerometer through StepDetector
 * where there is none, keeps today's count in StepPreferences and tells the registered listeners.
 */
class StepManager : SensorEventListener {

    private val tag = "StepManager"
    private val listeners = mutableMapOf<String, StepListener>()
    /**
     * SupervisorJob keeps one failing launched task from cancelling the other tasks in this scope.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private var sensorManager: SensorManager? = null
    private val detector = StepDetector()
    private var delayJob: Job? = null
    /**
     * These registration flags make startStep register only once. stopStep leaves them set; only
     * the companion's stopStepRunning and stopAccelerationRunning clear them.
     */
    private var stepRunning = false
    private var accelerationRunning = false
    /**
     * Becomes true after the first accelerometer step, so the step after it counts as walking
     * time. resetNewDateOf clears it.
     */
    var isAccValid = false

    companion object {
        val provider = StepManagerProvider()
        @Volatile var instance: StepManager? = null
        var appContext: Context? = null
        var preferences: StepPreferences? = null

        fun getOrCreateInstance(context: Context, from: String? = null): StepManager = provider.getOrCreateInstance(context, from)

        fun getTag(manager: StepManager): String = manager.tag

        fun setStatusLog(manager: StepManager, log: String) = AdLog.logDebug(manager.tag, "status [$log]")

        fun cancelStepDelayCheck(manager: StepManager) { manager.delayJob?.cancel() }

        fun stopStepRunning(manager: StepManager) { manager.stepRunning = false }

        fun stopAccelerationRunning(manager: StepManager) { manager.accelerationRunning = false }

        /** Forgets the walking state, so the next step starts a new walking time. */
        fun resetNewDateOf(manager: StepManager) {
            manager.isAccValid = false
            preferences?.setTodayLastStepTime(0L)
        }

        /**
         * Day change: the listeners get yesterday's total and time (onProgress), then today's count
         * starts from the last system count.
         */
        fun resetDayOf(manager: StepManager) {
            val prefs = preferences ?: return
            val total = prefs.getTotalSteps()
            val time = prefs.getTodayStepTime()
            // Listeners get the old day's total and time before the counters below are reset.
            manager.listeners.values.toList().forEach { it.onProgress(total, time) }
            // The baseline moves to the current counter value. For example, with first 1000 and
            // last 6500, first becomes 6500.
            prefs.setSystemStepFirstCount(prefs.getSystemStepLastCount())
            prefs.resetSystemStepRebootCount()
            prefs.resetFirstSaveCount()
            prefs.removeKey("key.stepManager.todayStepTime")
            resetNewDateOf(manager)
            manager.notifyStep()
        }
    }

    fun initStepManager() {
        sensorManager = appContext?.getSystemService(Context.SENSOR_SERVICE) as SensorManager?
        detector.listener = this
    }

    /** Registers the step counter, or the accelerometer when the device has none. */
    fun startStep() {
        if (stepRunning || accelerationRunning) return
        val manager = sensorManager ?: return
        val counter = manager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER)
        if (counter != null) {
            // registerListener returns false on failure, which leaves the flag false so a later
            // startStep can try again.
            stepRunning = manager.registerListener(this, counter, SensorManager.SENSOR_DELAY_NORMAL)
        } else {
            manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)?.let {
                // This uses a faster rate than the counter because StepDetector needs dense
                // samples to find steps.
                accelerationRunning = manager.registerListener(this, it, SensorManager.SENSOR_DELAY_GAME)
            }
        }
        AdLog.logDebug(tag, "startStep() counter : $stepRunning, acceleration : $accelerationRunning")
    }

    fun stopStep() {
        sensorManager?.unregisterListener(this)
    }

    fun clearSystemStep(context: Context?) {
        val prefs = context?.let { StepPreferences(it) } ?: return
        prefs.setSystemStepFirstCount(0)
        prefs.setSystemStepLastCount(0)
        prefs.resetSystemStepRebootCount()
    }

    fun setListener(listener: StepListener, tag: String) {
        // Registering again under the same tag replaces the earlier listener.
        listeners[tag] = listener
    }

    fun removeListener(listener: StepListener) {
        // This removes only one entry holding this listener, so a listener registered under two
        // tags stays under one of them.
        listeners.values.remove(listener)
    }

    override fun onSensorChanged(event: SensorEvent) {
        if (event.sensor.type == Sensor.TYPE_STEP_COUNTER) {
            // The counter reports a float total since boot; only its integer part is kept.
            onSystemStep(event.values[0].toInt())
        } else if (event.sensor.type == Sensor.TYPE_ACCELEROMETER) {
            detector.addAccelerationData(AccelerationData().apply {
                setX(event.values[0]); setY(event.values[1]); setZ(event.values[2]); setTime(event.timestamp)
            })
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    private fun onSystemStep(count: Int) {
        val prefs = preferences ?: return
        val first = prefs.getSystemStepFirstCount()
        val last = prefs.getSystemStepLastCount()
        if (count < last) {
            // the counter restarted with a reboot: keep what was counted so far
            prefs.saveRebootStepCount()
            // The total before the reboot has been saved, so the baseline restarts at zero to
            // match the restarted counter.
            prefs.setSystemStepFirstCount(0)
        } else if (first == 0 && last == 0) {
            prefs.setSystemStepFirstCount(count)
        }
        val now = System.currentTimeMillis()
        // A step counts as walking if the previous one came less than 3000 ms earlier. For
        // example, a gap of 2500 ms counts, and addStep adds the 2500 ms to today's time.
        addStep(count, now - prefs.getTodayLastStepTime() < 3000, now)
    }

    /** Called by StepDetector for each step it finds; each one adds one to the system count. */
    fun onAccelerationStep() {
        val prefs = preferences ?: return
        val walking = isAccValid
        isAccValid = true
        // UNDISPATCHED starts the task on the calling thread right away. The job is kept so
        // cancelStepDelayCheck can cancel it, and each step replaces the reference.
        delayJob = scope.launch(start = CoroutineStart.UNDISPATCHED) { StepDelayCheckTask(this@StepManager)(this) }
        // The accelerometer path imitates the counter by adding one to the last stored count.
        addStep(prefs.getSystemStepLastCount() + 1, walking, System.currentTimeMillis())
    }

    /** Stores the count, adds the time since the last step while walking, and tells the listeners. */
    private fun addStep(systemCount: Int, walking: Boolean, now: Long) {
        val prefs = preferences ?: return
        if (walking) prefs.setTodayStepTime(prefs.getLong("key.stepManager.todayStepTime") + now - prefs.getTodayLastStepTime())
        prefs.setTodayLastStepTime(now)
        prefs.setSystemStepLastCount(systemCount)
        notifyStep()
        // No record is inserted when formatDate returns null.
        DateUtils.formatDate(now)?.let { key -> scope.launch { InsertStepTask(key, this@StepManager)(this) } }
    }

    private fun notifyStep() {
        val prefs = preferences ?: return
        val total = prefs.getTotalSteps()
        // Iterating over a copy lets listeners register or remove themselves during the callbacks.
        listeners.entries.toList().forEach { (tag, listener) ->
            StepHelper.notifyStepEvent(listener, total, prefs.getTodayStepTime(), tag)
            listener.onStateChange(total)
        }
        scope.launch { UpdateStepNotificationTask()(this) }
    }
}
