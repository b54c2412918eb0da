package com.callenia.pointcu.ui.permission

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.callenia.pointcu.startStandIn
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import org.robolectric.RuntimeEnvironment
import com.adforus.sdk.greenp.v3.GreenpOfferwallActivity
import com.callenia.pointcu.CalleNiaState
import com.callenia.pointcu.Point4UConfig
import com.callenia.pointcu.Point4u
import com.callenia.pointcu.R
import com.callenia.pointcu.data.Repository
import com.callenia.pointcu.data.model.RequestData.RequestHome
import com.callenia.pointcu.data.model.common.BannerAd
import com.callenia.pointcu.answerPermission
import com.callenia.pointcu.openHomeFrom
import com.callenia.pointcu.resetLibraryState
import com.callenia.pointcu.service.CalleNiaStepService
import com.callenia.pointcu.signUpAtStandIn
import com.callenia.pointcu.ui.CalleNiaActivity
import com.callenia.pointcu.ui.common.CommonBaseState
import com.callenia.pointcu.ui.dialog.CommonDialog
import com.callenia.pointcu.ui.dialog.PermissionDialog
import com.callenia.pointcu.ui.home.HomeFragment
import com.callenia.pointcu.ui.info.NoticeDetailFragment
import com.nasmedia.nstation.NStation
import com.nasmedia.nstation.ui.activity.NStationActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** J23 the offerwalls and partner services the home list routes to (and its notice banners, J26); J9 the runtime permissions screen. */
@RunWith(RobolectricTestRunner::class)
class PermissionAndOfferwallTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var server: StubServer
    private lateinit var home: CalleNiaActivity

    @Before
    fun setUp() {
        // the stand-in's data with a code for every offerwall and service type, and no notice popup on entry
        server = startStandIn { data ->
            data.add("popups", JsonArray())
            // Each entry maps a type to its code; two codes hold two comma-separated parts, which
            // the offerwall test later finds split apart (100 and 200 as mkey and mckey, 400
            // paired with the member id).
            val codes = data.getAsJsonObject("sdk").getAsJsonArray("offerwall_service_code_list")
            mapOf("D0000216" to "100,200", "D0000217" to "motto-key", "D0000218" to "mocation-key",
                "D0000256" to "greenp-key", "D0000257" to "300,400").forEach { (type, code) ->
                codes.add(JsonObject().apply { addProperty("detail_id", type); addProperty("code", code); addProperty("name", type) })
            }
        }
        // Reset comes after the server starts and before initialize points the library at this
        // member.
        resetLibraryState()
        // Built but not created: it gives the config its context and is the activity the home
        // screen is opened from.
        val host = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity::class.java).get()
        Point4u.initialize(Point4UConfig.Builder(host).setMemberId("wall-member").setAge(30).build())
        signUpAtStandIn("wall-member")
        runBlocking { CalleNiaState.repository!!.requestLogin(); CalleNiaState.repository!!.requestHome(app, RequestHome()) }
        Repository.serviceUse = true // as the login on the home screen leaves it for a registered member
        home = openHomeFrom(host)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun tearDown() = server.stop()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Next activity the home activity started; the !! fails the test when none was started.
     */
    private fun started(): Intent = shadowOf(home).nextStartedActivity!!

    @Test
    fun eachOfferwallTypeStartsItsScreenWithTheMembersId() {
        val id = Repository.userInfo!!.id.toString()
        val homeFragment = home.supportFragmentManager.findFragmentById(R.id.callenia_container) as HomeFragment
        // Empties the queue of activities started during setup, so each started() below sees only
        // what its own click caused.
        while (shadowOf(home).nextStartedActivity != null) Unit

        homeFragment.onUiItemClick(BannerAd(linkType = "O", offerWallType = "D0000215"))
        started().let { assertEquals(Intent.ACTION_VIEW, it.action); assertTrue(it.dataString!!.contains("appcode=standin-offerwall&app_uid=$id&")) }
        homeFragment.onUiItemClick(BannerAd(linkType = "O", offerWallType = "D0000216"))
        assertTrue(started().dataString!!.contains("mkey=100&mckey=200&userid=$id&"))
        homeFragment.onUiItemClick(BannerAd(linkType = "O", offerWallType = "D0000256"))
        idle()
        started().let { assertEquals(GreenpOfferwallActivity::class.java.name, it.component!!.className); assertEquals(id, it.getStringExtra(GreenpOfferwallActivity.EXTRA_APP_UNIQ_KEY)) }
        homeFragment.onUiItemClick(BannerAd(linkType = "O", offerWallType = "D0000257"))
        assertEquals(NStationActivity::class.java.name, started().component!!.className)
        // The code "300,400" gives a user id of its second part, a comma, then the member id.
        assertEquals("400,$id", NStation.lastUserId)
        homeFragment.onUiItemClick(BannerAd(linkType = "S", serviceType = "D0000217"))
        // Service types open CommonBaseState with a url extra ending in the service's code and the
        // member id.
        started().let { assertEquals(CommonBaseState::class.java.name, it.component!!.className); assertTrue(it.getStringExtra("url")!!.endsWith("pubKey=motto-key&uid=$id")) }
        homeFragment.onUiItemClick(BannerAd(linkType = "S", serviceType = "D0000218"))
        assertTrue(started().getStringExtra("url")!!.endsWith("pub_key=mocation-key&user_id=$id"))
        // a notice banner opens the notice's page
        homeFragment.onUiItemClick(BannerAd(linkType = "N", noticeTitle = "Welcome", noticeContent = "Thanks"))
        // The notice banner swaps NoticeDetailFragment into the container; the idle commits the
        // change.
        idle()
        val notice = (home.supportFragmentManager.findFragmentById(R.id.callenia_container) as NoticeDetailFragment).requireView()
        assertEquals("Thanks", notice.findViewById<AppCompatTextView>(R.id.callenia_tv_content)!!.text.toString())
    }

    /** Opens the home's permission dialog (shown for a registered member) and presses its button. */
    private fun acceptPermissionDialog() {
        idle()
        // first throws when no PermissionDialog is showing, so the test fails here rather than
        // later.
        val dialog = home.supportFragmentManager.fragments.first { it is PermissionDialog }
        dialog.requireView().findViewById<View>(R.id.callenia_btn_dialog_right)!!.performClick()
        idle()
    }

    /**
     * Root of the CommonDialog titled with the health permission text, or null when none is shown;
     * other CommonDialogs are skipped.
     */
    private fun settingsDialog() = home.supportFragmentManager.fragments.firstOrNull {
        it is CommonDialog && it.view?.findViewById<AppCompatTextView>(R.id.callenia_tv_dialog_title)?.text == home.getString(R.string.callenia_permission_health)
    }?.requireView()

    private fun answer(permission: String, grant: Boolean) = answerPermission(home, permission, grant)

    @Test
    fun missingPermissionsAreAskedInTurnAndTheGrantStartsTheStepService() {
        acceptPermissionDialog()
        // Drains services started during setup so the next check sees only the one the grant
        // starts.
        while (shadowOf(app).nextStartedService != null) Unit
        answer(Manifest.permission.ACTIVITY_RECOGNITION, true)
        // Granting activity recognition starts the step service at once.
        assertEquals(CalleNiaStepService::class.java.name, shadowOf(app).nextStartedService!!.component!!.className)
        // Bluetooth advertise is asked next; after it the battery optimisation request is started
        // as an activity.
        answer(Manifest.permission.BLUETOOTH_ADVERTISE, true)
        // notifications are on, so the battery optimisation request comes last
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, started().action)
    }

    @Test
    fun aCancelledHealthRequestCountsAsNotGranted() {
        acceptPermissionDialog()
        while (shadowOf(app).nextStartedService != null) Unit
        // the system cancels the prompt (the activity was recreated while it was open): no names, no results
        val request = shadowOf(home).nextStartedActivityForResult!!
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_CANCELED, Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", arrayOf<String>())
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf()))
        idle()
        // the step service is only told to stop (a start with "destroy"), never started
        assertTrue(generateSequence { shadowOf(app).nextStartedService }.all { it.getBooleanExtra("destroy", false) })
        // The home's service switch is left off.
        assertFalse((home.supportFragmentManager.findFragmentById(R.id.callenia_container) as HomeFragment).serviceSwitch!!.isChecked)
    }

    @Test
    fun aSecondHealthDenialShowsTheSettingsDialog() {
        acceptPermissionDialog()
        answer(Manifest.permission.ACTIVITY_RECOGNITION, false)
        // A single denial does not bring the settings dialog.
        assertEquals(null, settingsDialog())
        // the first round goes on to BLE, then the battery request ends it
        answer(Manifest.permission.BLUETOOTH_ADVERTISE, false)
        // after one denial Android shows a rationale, and its prompt still comes: the dialog's button asks again
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.ACTIVITY_RECOGNITION, true)
        // Reopening the permission dialog begins the second round.
        home.showPermissionDialog()
        acceptPermissionDialog()
        answer(Manifest.permission.ACTIVITY_RECOGNITION, false)
        // The second denial, with a rationale recorded, shows the settings dialog; the !! fails if
        // it is absent.
        val dialog = settingsDialog()!!
        // Drains earlier starts, such as the battery request, so started() reads only what the
        // button opens.
        while (shadowOf(home).nextStartedActivity != null) Unit
        dialog.findViewById<View>(R.id.callenia_btn_dialog_right)!!.performClick()
        idle()
        // The dialog's right button opens the app's details page in system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started().action)
    }
}
