package com.callenia.pointcu.step

import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.callenia.pointcu.CalleNiaState
import com.callenia.pointcu.Point4UConfig
import com.callenia.pointcu.Point4u
import com.callenia.pointcu.R
import com.callenia.pointcu.data.Repository
import com.callenia.pointcu.data.model.RequestData.RequestHome
import com.callenia.pointcu.answerPermission
import com.callenia.pointcu.openHomeFrom
import com.callenia.pointcu.holdStepPermissions
import com.callenia.pointcu.resetLibraryState
import com.callenia.pointcu.signUpAtStandIn
import com.callenia.pointcu.service.DateChangeReceiver
import com.callenia.pointcu.service.DateChangeReceivers
import com.callenia.pointcu.service.CalleNiaStepService
import com.callenia.pointcu.service.ServiceManager
import com.callenia.pointcu.service.StepNotifier
import com.callenia.pointcu.ui.CalleNiaActivity
import com.callenia.pointcu.ui.home.HomeFragment
import com.pci.beacon.PCI
import java.nio.file.Paths
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import stubserver.StubServer

/** J6-J8, J10-J13: the step engine, its service and notification, uploads, day change, boot and beacon. */
@RunWith(RobolectricTestRunner::class)
class StepJobsTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var server: StubServer
    private lateinit var host: AppCompatActivity
    private val sensors get() = app.getSystemService(SensorManager::class.java)

    @Before
    fun setUp() {
        server = StubServer.start(Paths.get("stubs/server/data.json"))
        // statics outlive a test in Robolectric's sandbox: start each test as a new process would
        StepManager.instance = null; StepManager.preferences = null
        StepNotifier.instance = null
        resetLibraryState()
        DateChangeReceiver.instance = null
        PCI.reset()
        shadowOf(app.packageManager).setApplicationIcon(app.packageName, ColorDrawable()) // a host app has an icon
        holdStepPermissions()
        host = Robolectric.buildActivity(AppCompatActivity::class.java).also { it.get().setTheme(R.style.CalleNiaTheme) }.setup().get()
        Point4u.initialize(Point4UConfig.Builder(host).setMemberId("step-member").setAge(30).build())
    }

    @After
    fun tearDown() = server.stop()

    /** Signs the member up on the stand-in and logs in through the library (J3), home data included. */
    private fun register() {
        signUpAtStandIn("step-member")
        val repository = CalleNiaState.repository!!
        runBlocking { repository.requestLogin(); repository.requestHome(app, RequestHome()) }
        Repository.calleniaState = true
        Repository.serviceUse = true
    }

    private fun waitFor(what: String, cond: () -> Boolean) {
        repeat(100) { shadowOf(Looper.getMainLooper()).idle(); if (cond()) return; Thread.sleep(50) }
        assertTrue(what, cond())
    }

    /** The service the library asked Android to start, created and started as Android would. */
    private fun startedService(): ServiceController<CalleNiaStepService> {
        val intent = shadowOf(app).nextStartedService
        assertEquals(CalleNiaStepService::class.java.name, intent?.component?.className)
        return Robolectric.buildService(CalleNiaStepService::class.java, intent).create().startCommand(0, 1)
    }

    private fun counterSensor() = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER).also { shadowOf(sensors).addSensor(it) }

    private fun send(sensor: Sensor, vararg values: Float, nanos: Long = System.nanoTime()) = shadowOf(sensors).sendSensorEventToListeners(
        SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(nanos).build())

    private fun notifiedSteps(): String? {
        val n = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(1) ?: return null
        return n.contentView.apply(app, FrameLayout(app)).findViewById<TextView>(R.id.callenia_tv_noti_step)?.text?.toString()
    }

    @Test
    fun stepCounterEventsRaiseTodaysCountAndTheNotification() {
        register()
        val counter = counterSensor()
        CalleNiaState.startPointCuServiceOnly("test")
        startedService()
        send(counter, 5000f)
        send(counter, 5042f)
        assertEquals(42, Point4u.getStepCount(host))
        waitFor("notification shows 42") { notifiedSteps() == "42" }
    }

    @Test
    fun accelerometerPeaksCountStepsWhereThereIsNoStepCounter() {
        register()
        val acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER).also { shadowOf(sensors).addSensor(it) }
        CalleNiaState.startPointCuServiceOnly("test")
        startedService()
        // eight samples, half of them peaks of 15 m/s² half a second apart: four steps
        for (i in 0 until 8) send(acc, 0f, 0f, if (i % 2 == 0) 15f else 5f, nanos = i * 500_000_000L)
        assertEquals(4, Point4u.getStepCount(host))
        // seven more peaks; the eighth sample of a batch is one of them, which the next batch ends
        for (i in 8 until 24) send(acc, 0f, 0f, if (i % 2 == 1 && i < 23) 15f else 5f, nanos = i * 500_000_000L)
        assertEquals(11, Point4u.getStepCount(host))
    }

    @Test
    fun serviceStartsOnlyForARegisteredMemberWithTheServiceOn() {
        CalleNiaState.startPointCuServiceOnly("unregistered")
        assertNull(shadowOf(app).nextStartedService)
        register()
        Repository.serviceUse = false
        CalleNiaState.startPointCuServiceOnly("service off")
        assertNull(shadowOf(app).nextStartedService)
        Repository.serviceUse = true
        CalleNiaState.startPointCuServiceOnly("service on")
        startedService()
        // stopping restarts the service with "destroy", and it stops itself
        CalleNiaState.stopCalleNia()
        val stop = startedService()
        assertTrue(shadowOf(stop.get()).isStoppedBySelf)
    }

    /** Presses the right button of the dialog that [screen] shows. */
    private fun pressDialogRight(screen: CalleNiaActivity) {
        val shown = { screen.supportFragmentManager.fragments.lastOrNull { it is DialogFragment && it.view != null } }
        waitFor("a dialog") { shown() != null }
        shown()!!.requireView().findViewById<View>(R.id.callenia_btn_dialog_right)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun homeSwitchOnStartsTheServiceAndTheConfirmedOffStopsIt() {
        val screen = openHomeFrom(host)
        waitFor("member registered by the home screen") { Point4u.isRegistered(host) }
        val home = screen.supportFragmentManager.findFragmentById(R.id.callenia_container) as HomeFragment
        val switch = home.serviceSwitch!!
        // the permission is held, so the sign-up itself starts the service the switch shows
        waitFor("service started by the sign-up") { shadowOf(app).peekNextStartedService() != null }
        startedService()
        assertTrue(switch.isChecked)
        switch.performClick()
        pressDialogRight(screen) // the off question confirmed
        assertFalse(Repository.serviceUse)
        assertTrue(shadowOf(startedService().get()).isStoppedBySelf)

        // without the permission: on asks for it, a denial turns it off, on again with a grant starts the service
        shadowOf(app).denyPermissions(android.Manifest.permission.ACTIVITY_RECOGNITION)
        for (grant in listOf(false, true)) {
            while (shadowOf(screen).nextStartedActivityForResult != null || shadowOf(app).nextStartedService != null) Unit
            switch.performClick()
            pressDialogRight(screen)
            answerPermission(screen, android.Manifest.permission.ACTIVITY_RECOGNITION, grant)
            assertEquals(grant, switch.isChecked)
            assertEquals(grant, home.serviceEnabled && Repository.serviceUse)
        }
        assertFalse(shadowOf(startedService().get()).isStoppedBySelf)
    }

    @Test
    fun bootCompletedRestartsTheServiceForARegisteredMember() {
        register()
        CalleNiaState.instance = null; CalleNiaState.currentActivity = null; ServiceManager.instance = null
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.packageName))
        shadowOf(Looper.getMainLooper()).idle()
        startedService()
    }

    @Test
    fun dateChangeStartsTodayFromZeroAndPostsYesterday() {
        register()
        val counter = counterSensor()
        CalleNiaState.startPointCuServiceOnly("test")
        startedService()
        send(counter, 100f)
        send(counter, 160f)
        assertEquals(60, Point4u.getStepCount(host))
        app.sendBroadcast(Intent(Intent.ACTION_DATE_CHANGED))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, Point4u.getStepCount(host))
        send(counter, 170f)
        assertEquals(10, Point4u.getStepCount(host))
    }

    @Test
    fun unregisteringAReceiverThatNeverRegisteredIsHarmless() {
        DateChangeReceivers.registerDateChangeReceiver(null, null)
        DateChangeReceivers.unregisterDateChangeReceiver(app)
        assertNull(DateChangeReceiver.instance)
    }

    @Test
    fun todaysStepsReachTheServerAndTheHistoryIsUploadedThenCleared() {
        register()
        val counter = counterSensor()
        CalleNiaState.startPointCuServiceOnly("test")
        startedService()
        send(counter, 1000f)
        Thread.sleep(1000) // lets the post of the first total (0) land before the next one
        send(counter, 1030f) // every 30th step posts today's total (step/update)
        val repository = CalleNiaState.repository!!
        waitFor("server has 30 steps today") { runBlocking { repository.requestMissionInitialize().data?.step } == 30 }
        val db = StepDatabase.provider.getDatabase(app)
        runBlocking { db.insertStep(812, 0L, "2024-05-01") }
        waitFor("today's row stored") { runBlocking { QueryAllStepsTask(db)() }.any { it.step == 30 } }
        assertTrue(runBlocking { repository.postStepList(app) }.result)
        assertTrue(runBlocking { QueryAllStepsTask(db)() }.isEmpty())
    }

    @Test
    fun beaconIsSentWithTheIdBuiltFromSdkAndMemberIds() {
        register()
        val user = Repository.userInfo!!.id
        val sdk = Repository.sdkInfo!!.sdkId
        CalleNiaState.startPointCuServiceOnly("test")
        startedService()
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS) // the BLE thread starts 5 s after the service
        waitFor("beacon played") { PCI.playedIds.isNotEmpty() }
        assertEquals("000000ad-0000-0000-%04d-%012d".format(sdk, user), PCI.playedIds[0])
        assertEquals("2003", PCI.playedCodes[0])
    }

    @Test
    fun aDestroyedServiceSendsNoMoreBeacons() {
        register()
        val looper = shadowOf(Looper.getMainLooper())
        CalleNiaState.startPointCuServiceOnly("test")
        // destroyed before the BLE thread's 5 s and the handler's 30 s: neither starts
        startedService().destroy()
        looper.idleFor(31, TimeUnit.SECONDS)
        Thread.sleep(500)
        assertTrue(PCI.playedIds.isEmpty())

        // the restart that onDestroy asked for, destroyed with message 417 queued
        val service = startedService()
        looper.idleFor(31, TimeUnit.SECONDS)
        waitFor("beacon played") { PCI.playedIds.isNotEmpty() }
        service.destroy()
        PCI.reset()
        Repository.localDataSource!!.preferences.removeEntry("ktLastSendTimeMillis") // the 5 min rest between sends is over
        looper.idleFor(11, TimeUnit.MINUTES)
        Thread.sleep(500)
        assertTrue(PCI.playedIds.isEmpty())
    }
}
