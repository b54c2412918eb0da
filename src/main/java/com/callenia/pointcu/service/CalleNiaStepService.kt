/*
 * Runs a foreground service that starts step counting, a BLE coroutine, a delayed BLE handler and
 * a restartable BLE thread, but only while the repository reports both the callenia state and
 * member registration as true; otherwise it stops itself. Each start command makes sure the
 * preferences store and repository exist, re-registers the date-change receiver, refreshes the
 * foreground notification with the stored step total, and honours a "destroy" extra. onDestroy
 * cancels the BLE job, handler work and thread, and unregisters the receiver. Sound timing is kept
 * in its own preferences file as a start mark plus an accumulated total.
 */
package com.callenia.pointcu.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.net.ConnectivityManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.PowerManager
import android.util.Log
import androidx.core.app.NotificationManagerCompat
import com.callenia.pointcu.CalleNiaState
import com.callenia.pointcu.data.Repository
import com.callenia.pointcu.data.RepositoryProvider
import com.callenia.pointcu.data.local.LocalPreferences
import com.callenia.pointcu.data.local.LocalPrefsStore
import com.callenia.pointcu.data.remote.RemoteDataSource
import com.callenia.pointcu.data.resource.DeviceInfoProvider
import com.callenia.pointcu.step.StepManager
import com.callenia.pointcu.step.StepManagerProvider
import com.callenia.pointcu.step.StepPreferences
import com.callenia.pointcu.util.AdLog
import com.callenia.pointcu.util.AdUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class CalleNiaStepService : Service() {

    internal val tag = "CalleNiaStepService"
    internal var repository: Repository? = null
    private var foregroundNotifier: StepNotifier? = null

    private var stepListener: StepEventListener? = null
    internal var stepCounter: StepManager? = null
    private var prefsCache: LocalPrefsStore? = null
    private var bleHandler: BleStartHandler? = null
    /**
     * Delayed BLE starts and thread restarts are posted here. They run on the main thread, and
     * onDestroy removes them all together.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    private var bleThread: BleThread? = null

    /**
     * SupervisorJob keeps a failed BLE coroutine from cancelling the scope, so startKtLibrary can
     * launch a new one later.
     */
    private val serviceScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private var bleJob: Job? = null
    /**
     * Set false whenever bleThread is dropped, and true just before a replacement is started.
     */
    internal var threadRunning = false
    private var connectivityManager: ConnectivityManager? = null

    companion object {
        var instanceCount = 0
    }

    override fun onBind(intent: Intent?): IBinder? {
        // Return null because this is a started service
        return null
    }

    override fun onCreate() {
        super.onCreate()

        // This store uses its own file name, separate from the repository's
        // "callenia.sharedPreferencesCache", and holds the sound timing entries.
        if (prefsCache == null) prefsCache = LocalPrefsStore(applicationContext, "callenia.sharedPreferencesCache..service")

        // A failure leaves repository null. onStartCommand then reads both flags as false and
        // stops the service.
        try { createRepository(applicationContext) } catch (e: Exception) { }

        AdLog.logError(tag, "onCreate() StepCountService")
        // Called with no intent, so the notification is shown before the first start command
        // arrives; onStartCommand repeats it with its intent.
        try { makeForeground(null) } catch (e: Exception) { AdLog.logError(tag, "makeForeground exception : ${e.message}")   }
    }

        override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
            if (prefsCache == null) prefsCache = LocalPrefsStore(applicationContext, "callenia.sharedPreferencesCache..service")
            try { createRepository(applicationContext) } catch (e: Exception) { }

            // The flags are read from Repository's companion only when an instance exists. With no
            // repository both are false, so the service stops below.
            val calleniaState = repository?.let { Repository.calleniaState } ?: false
            val isRegistered = repository?.let { Repository.isMemberRegistered } ?: false

            AdLog.initLogState(applicationContext)
            AdLog.writeFileLog(applicationContext, Log.ERROR, tag, "onStartCommand() StepCountService intent : $intent, calleniaState : $calleniaState, isRegistered : $isRegistered, URL : ${Repository.getBaseUrl()}")
            AdLog.logDebug(tag, "onStartCommand() StepCountService intent : $intent, calleniaState : $calleniaState, isRegistered : $isRegistered, URL : ${Repository.getBaseUrl()}")

            // Unregistering first avoids a second registration on repeated start commands. The new
            // registration points the static listener at a fresh DayChangeHandler for this
            // instance.
            DateChangeReceivers.unregisterDateChangeReceiver(applicationContext)
            DateChangeReceivers.registerDateChangeReceiver(applicationContext, DayChangeHandler(this))
            AdLog.logInfo(tag, "registerLocalReceiver()")

            try { makeForeground(intent) } catch (e: Exception) { AdLog.logError(tag, "makeForeground exception : ${e.message}") }

            intent?.let {
                val stopTracking = it.getBooleanExtra("destroy", false)
                val isUI = it.getBooleanExtra("isUI", false)
                it.getBooleanExtra("stopRecording", false)

                Log.w(tag, "::CalleNiaStepService onStartCommand called from ui : $isUI. called stop : $stopTracking")
                // A "destroy" extra clears all of the app's notifications and requests a stop, but
                // the flag check below still runs for this command.
                if (stopTracking) {
                    NotificationManagerCompat.from(applicationContext).cancelAll()
                    stopSelf()
                }
            }

            // Both flags must be true; for example, a registered member with calleniaState false
            // takes the stopSelf branch.
            if (calleniaState && isRegistered) {
                startStep()
                startKtLibrary()
                if (connectivityManager == null) connectivityManager = getSystemService(ConnectivityManager::class.java)
            } else stopSelf()

            return super.onStartCommand(intent, flags, startId)
        }

        override fun onDestroy() {
            // If the power manager call throws, battery ignoring is reported as true and idle mode
            // as false. Both values only feed the log lines below.
            val isIgnoreBattery = try { (getSystemService(Context.POWER_SERVICE) as PowerManager).isIgnoringBatteryOptimizations(packageName) } catch (e: Exception) { AdLog.logError(tag, "checkIgnoreBattery exception. return true"); true }
            val isIdleMode = try { (getSystemService(Context.POWER_SERVICE) as PowerManager).isDeviceIdleMode } catch (e: Exception) { AdLog.logError(tag, "checkIgnoreBattery exception. return false"); false }

            AdLog.writeFileLog(applicationContext, Log.ERROR, tag, "::onDestroy() callenia state : ${repository?.let { Repository.calleniaState }}, batteryIgnore : $isIgnoreBattery, isIdleMode : $isIdleMode")
            AdLog.logDebug(tag, "::onDestroy() callenia state : ${repository?.let { Repository.calleniaState }}, batteryIgnore : $isIgnoreBattery, isIdleMode : $isIdleMode")

            StepManagerProvider.clear(false)

            DateChangeReceivers.unregisterDateChangeReceiver(applicationContext)

            // Cancels the BLE coroutine, the delayed thread and handler starts and message 417, and
            // interrupts the thread, so a later start builds fresh ones.
            bleJob?.let { if (it.isActive) it.cancel() }
            mainHandler.removeCallbacksAndMessages(null)
            bleHandler?.removeCallbacksAndMessages(null)
            bleThread?.interrupt()
            threadRunning = false
            bleThread = null
            connectivityManager = null

            ServiceManager.startForegroundService(
                ServiceManager.provider.getInstance(applicationContext),
                false,
                "StepCountService onDestroy()"
            )

            super.onDestroy()
        }

    /**
     * Reuses the process-wide repository and reinitialises its sources when one exists. Otherwise
     * it builds one from remote, local and device-info sources, with local preferences on the
     * shared callenia.sharedPreferencesCache file. A failed build is logged and leaves repository
     * null.
     */
    fun createRepository(context: Context) {
        repository = RepositoryProvider.repositoryOrNull
        if (repository != null) {
            RepositoryProvider.initSources(context)
        } else {
            try {
                repository = RepositoryProvider.createRepository(
                    context = context,
                    remoteDataSource = RemoteDataSource(context),
                    localDataSource = LocalPreferences(context, LocalPrefsStore(context, "callenia.sharedPreferencesCache")),
                    resourceDataSource = DeviceInfoProvider(context)
                )
            } catch (e: Exception) { AdLog.logError("CalleNiaManager", "createRepository::exception ${e.message}") }
        }
    }

    /**
     * Builds the notification from the stored total step count, formatted by AdUtils.formatNumber,
     * and promotes the service with id 1, so every call replaces the same notification. On API 34
     * and up the health foreground type is passed. If the notifier returns no notification, the
     * service is not promoted and only an error is logged.
     */
    private fun makeForeground(intent: Intent?) {
        val isUI = intent?.getBooleanExtra("isUI", false) ?: false
        if (foregroundNotifier == null) foregroundNotifier = StepNotifier.provider.provide(applicationContext)

        val loader = StepPreferences(applicationContext)
        val totalSteps = loader.getTotalSteps()
        val currentStepCount = AdUtils.formatNumber(totalSteps)

        val notification = foregroundNotifier?.createCustomStepNotification(
            context = applicationContext,
            step = currentStepCount,
            from = "CalleNiaStepService"
        )

        if (notification != null) {
            val sdkVersion = android.os.Build.VERSION.SDK_INT
            AdLog.logDebug(tag, "makeForeground() SDK_INT($sdkVersion), isUI :$isUI")
            if (sdkVersion >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
                startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_HEALTH)
            else if (sdkVersion >= Build.VERSION_CODES.Q)
                startForeground(1, notification)
            else
                startForeground(1, notification)
        } else AdLog.logError(tag, "makeForeground() notification is null")
    }

    /**
     * The listener and counter are created once per service instance, but the counter's startStep
     * runs on every qualifying start command.
     */
    private fun startStep() {
        AdLog.logDebug(tag, "::startStep() from ${"onStartCommand service"}")

        if (stepListener == null) stepListener = StepEventListener(this)
        if (stepCounter == null) stepCounter = StepManager.getOrCreateInstance(applicationContext, "Service")
        stepListener?.let { stepCounter?.let { it1 -> it1.setListener(it, "StepCountService") } }
        stepCounter?.startStep()
    }

    @JvmName("startKtLibrary")
    fun startKtLibrary() {
        AdLog.logDebug("CalleNiaStepService", "startKtLibrary() from ${"onStartCommand"}")
        // Launch a coroutine solely for initial BLE job start
        try {
            // A new BLE coroutine is launched only when there is none, or when the previous one
            // has completed or been cancelled. This means repeated start commands never run two at
            // once.
            if (bleJob == null || bleJob?.isActive == false) {
                AdLog.logDebug("CalleNiaStepService", "[KT] startBleJob() initial start")
                val newJob = serviceScope.launch {
                    // The coroutine's own scope is passed to run, so cancelling bleJob in
                    // onDestroy also cancels whatever BleStepJob launches in that scope.
                    BleStepJob(this@CalleNiaStepService).run(this)
                }
                bleJob = newJob
            }
        } catch (e: Exception) { AdLog.logError("CalleNiaStepService", "startBleJob exception : ${e.message}") }

        // A new 30 s callback is posted on every call; duplicates are absorbed because
        // startBleHandler queues message 417 only when none is pending.
        try { mainHandler.postDelayed({ startBleHandler() }, 30000) }
        catch (e: Exception) {
        }

        try { restartStepThread() } catch (e: Exception) { }
    }

    @JvmName("startBleHandler")
    fun startBleHandler() {
        // The first call on this instance creates the handler and signals CalleNiaState; later
        // calls only re-queue the message.
        if (bleHandler == null) {
            AdLog.logDebug(tag, "[KT] startBleHandler()")
            CalleNiaState.calleNiaManager.getInstanceWithContext(applicationContext)
            CalleNiaState.sendKtBle("startBleHandler")
            bleHandler = BleStartHandler(this, Looper.getMainLooper())
        }

        bleHandler?.let {
            // Message 417 is sent with a 600000 ms (10 minute) delay.
            if (!it.hasMessages(417)) {
                it.obtainMessage(417)?.let { message ->
                    it.sendMessageDelayed(message, 600000L)
                }
            }
        }
    }

    @JvmName("restartStepThread")
    fun restartStepThread() {
        // Drops the current thread at once but starts the replacement only after 5 s. For example,
        // with calls at 0 s and 1 s, the callback at 5 s starts one thread; the one at 6 s finds
        // bleThread set and only sets threadRunning.
        bleThread?.interrupt()
        threadRunning = false
        bleThread = null

        mainHandler.postDelayed({
            threadRunning = true
            if (bleThread == null) { bleThread = BleThread(this) ; bleThread?.start() }
        }, 5000)
    }

    @JvmName("updateSoundMillisFlag")
    fun updateSoundMillisFlag(isNew: Boolean) {
        // A reset writes 0 and leaves start_sound_millis as it is.
        if (isNew) { prefsCache?.putEntry("total_sound_millis", 0L)  }
        else {
            val start = prefsCache?.getLongValue("start_sound_millis") ?: System.currentTimeMillis()
            val soundMillis = prefsCache?.getLongValue("total_sound_millis") ?: 0L
            // Adds the time since the last marked start to the stored total; for example, start
            // 10,000, now 13,000 and stored 500 give 3,500. Only markSoundStart moves
            // start_sound_millis; this line does not. With a null prefsCache the fallbacks give an
            // elapsed time near zero and nothing is written.
            val total = System.currentTimeMillis() - start + soundMillis
            prefsCache?.putEntry("total_sound_millis", total)
        }
    }

    // Creates the service preferences cache if it does not exist yet
    internal fun initPrefsCache() {
        if (prefsCache == null) prefsCache = LocalPrefsStore(applicationContext, "callenia.sharedPreferencesCache..service")
    }

    internal fun getTotalSoundMillis(): Long = prefsCache?.getLongValue("total_sound_millis") ?: 0L

    internal fun markSoundStart() {
        prefsCache?.putEntry("start_sound_millis", System.currentTimeMillis())
    }

    internal fun resetSoundMillis() {
        updateSoundMillisFlag(true)
    }

    internal fun accumulateSoundMillis() {
        updateSoundMillisFlag(false)
    }

    internal fun launchExitLog(step: Int, durationMillis: Long, source: String) {
        launchLog(step, durationMillis, source, true)
    }

    internal fun launchStepLog(step: Int, durationMillis: Long, source: String) {
        launchLog(step, durationMillis, source, false)
    }

    /**
     * Each call runs PostTodayLastStepTask on a new IO scope outside serviceScope, so onDestroy's
     * cancellation of bleJob does not stop it. isExit is true from launchExitLog and false from
     * launchStepLog. Launch errors are swallowed.
     */
    private fun launchLog(step: Int, durationMillis: Long, source: String, isExit: Boolean) {
        try {
            CoroutineScope(Dispatchers.IO).launch {
                PostTodayLastStepTask(this@CalleNiaStepService, isExit, step, durationMillis, source).run()
            }
        } catch (e: Exception) {
        }
    }
}
