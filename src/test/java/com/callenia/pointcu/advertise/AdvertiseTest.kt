package com.callenia.pointcu.advertise

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.callenia.pointcu.CalleNiaState
import com.callenia.pointcu.Point4UConfig
import com.callenia.pointcu.Point4u
import com.callenia.pointcu.Point4uAd
import com.callenia.pointcu.R
import com.callenia.pointcu.data.Repository
import com.callenia.pointcu.data.model.AdPlacement
import com.callenia.pointcu.openHomeFrom
import com.callenia.pointcu.holdStepPermissions
import com.callenia.pointcu.resetLibraryState
import com.callenia.pointcu.step.StepPreferences
import com.callenia.pointcu.ui.CalleNiaActivity
import com.callenia.pointcu.ui.dialog.PointDialogFragment
import com.callenia.pointcu.ui.home.HomeFragment
import com.callenia.pointcu.ui.home.LotteryHomeFragment
import com.callenia.pointcu.ui.widget.CalleNiaScratchTextView
import com.callenia.pointcu.ui.home.RequestAdsMediationJob
import com.callenia.pointcu.util.WebViewSnapshotMonitor
import com.igaworks.ssp.StandIn
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import stubserver.StubServer
import java.nio.file.Paths

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class AdvertiseTest {
    companion object {
        private var server: StubServer? = null

        @BeforeClass @JvmStatic
        fun startServer() {
            server = StubServer.start(Paths.get("stubs/server/data.json"))
        }

        @AfterClass @JvmStatic
        fun stopServer() {
            server?.stop()
        }
    }

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java)
        .also { it.get().setTheme(R.style.CalleNiaTheme) }.setup().get()

    @Before
    fun freshState() {
        // Repository sources and the ad managers are process-wide; each test builds its own.
        resetLibraryState()
        StandIn.reset()
    }

    private fun initialize(member: String) =
        Point4u.initialize(Point4UConfig.Builder(activity).setMemberId(member).setAge(30).build())

    private fun awaitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun showEatAd(): List<String> {
        val calls = mutableListOf<String>()
        Point4u.startPoint4uAdvertise(activity, Point4uAd.P4U_AD_EAT, object : Point4u.OnPoint4UAdListener {
            override fun onPoint4uAdShow(type: Point4uAd?) { calls += "show" }
            override fun onPoint4uAdFail(type: Point4uAd?) { calls += "fail" }
            override fun onPoint4uAdClose(type: Point4uAd?) { calls += "close" }
            override fun onPoint4uAdEarned(type: Point4uAd?) { calls += "earned" }
            override fun onPoint4uAdClick(type: Point4uAd?) { calls += "click" }
        })
        awaitUntil { "close" in calls || "fail" in calls }
        return calls
    }

    @Test
    fun eatAdShowsEarnsAndCloses() {
        initialize("m-ads-1")
        assertEquals(listOf("show", "earned", "close"), showEatAd())
    }

    @Test
    fun eatAdTappedAndClosedEarlyEarnsNothingAndTheNextOneShows() {
        initialize("m-ads-5")
        StandIn.tapAndCloseNextVideoEarly()
        assertEquals(listOf("show", "close"), showEatAd())
        assertEquals(listOf("show", "earned", "close"), showEatAd())
    }

    @Test
    fun eatAdIntentLandingOpensOnlyBrowsableTargets() {
        AdvertiseManager.activity = activity
        AdvertiseManager().openLanding("intent://shop.example/item#Intent;scheme=https;package=com.example.shop;end", "test")
        val started = shadowOf(activity).nextStartedActivity
        assertEquals("https://shop.example/item", started.dataString)
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE))
    }

    @Test
    fun rewardBannerPageClickReachesTheHostOnTheMainThread() {
        val dialog = RewardBannerDialog()
        activity.supportFragmentManager.beginTransaction().add(dialog, "rb").commitNow()
        var listenerThread: Thread? = null
        activity.supportFragmentManager.setFragmentResultListener("apRBClick", activity) { _, _ -> listenerThread = Thread.currentThread() }
        // the page's script calls the bridge on the WebView's own thread
        Thread { WebMessageBridge(dialog).onClick("click") }.apply { start(); join() }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Looper.getMainLooper().thread, listenerThread)
    }

    @Test
    fun renderWatchdogCallsThePageStableOnceItStopsChanging() {
        var stable = 0
        val monitor = object : WebViewSnapshotMonitor({ null }, { WebView(activity) }) {
            override fun onDiffPercent(percent: Double) {}
            override fun onStable() { stable++ }
            override fun onTimeout() {}
        }
        val blank = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888)
        val drawn = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        monitor.compareFrame(blank)
        monitor.compareFrame(drawn)
        assertEquals(0, stable)
        monitor.compareFrame(drawn)
        assertEquals(1, stable)
        assertTrue(monitor.pageStable)
    }

    @Test
    fun eatAdFailsWhenNoAdLoads() {
        initialize("m-ads-2")
        StandIn.failAllLoads(true)
        assertEquals(listOf("fail"), showEatAd())
    }

    @Test
    fun mediationIsCachedAndNotFetchedAgainWithinTheHour() {
        initialize("m-ads-3")
        val repository = CalleNiaState.repository!!
        runBlocking {
            repository.requestLogin()
            repository.requestJoin(Robolectric.buildActivity(CalleNiaActivity::class.java).get(), "")
        }
        val home = HomeFragment().apply { createRepository(this@AdvertiseTest.activity) }
        runBlocking { RequestAdsMediationJob(home).execute() }
        val fetchedAt = Repository.getAdsMediationLastRequest()
        assertTrue(fetchedAt > 0)
        assertTrue(Repository.adsMediation!!.listData!!.items.any { it.adsPlacementType == AdPlacement.REQ_STEP_MISSION_TICKET })

        Thread.sleep(5)
        runBlocking { RequestAdsMediationJob(home).execute() }
        assertEquals(fetchedAt, Repository.getAdsMediationLastRequest())
    }

    @Test
    fun missionTicketAdOnceEarnedConfirmsTheTicket() {
        initialize("m-ads-4")
        holdStepPermissions()
        StepPreferences(activity).setSystemStepLastCount(3500)
        val screen = openHomeFrom(activity)
        fun section() = screen.findViewById<ViewGroup>(R.id.callenia_linear_bg_step_section)!!
        fun points(): Int {
            awaitUntil { screen.supportFragmentManager.fragments.any { it is PointDialogFragment && it.view != null } }
            val dialog = screen.supportFragmentManager.fragments.first { it is PointDialogFragment } as PointDialogFragment
            return dialog.requireArguments().getInt("dialogPoint").also {
                dialog.requireView().findViewById<View>(R.id.callenia_btn_dialog_right)!!.performClick()
                shadowOf(Looper.getMainLooper()).idle()
            }
        }
        fun confirm(i: Int) = section().getChildAt(i).findViewById<View>(R.id.callenia_bg_section_confirm)!!
        awaitUntil { section().childCount == 5 && Repository.adsMediation != null }
        // the stored steps show on entry, before any step event
        assertEquals("3,500", screen.findViewById<TextView>(R.id.callenia_tv_step)!!.text.toString())
        confirm(0).performClick()
        assertEquals(1, points())
        // the cards redrawn with the first one used: only then may the second one be opened
        awaitUntil { section().childCount == 5 && confirm(0).visibility == View.GONE && confirm(1).isEnabled }
        confirm(1).performClick()
        awaitUntil { screen.supportFragmentManager.findFragmentById(R.id.callenia_container) is LotteryHomeFragment }

        // The rewarded ad runs through the stand-in SDK; only its reward opens the scratch card:
        // a video tapped and closed before its end opens nothing.
        StandIn.tapAndCloseNextVideoEarly()
        screen.findViewById<View>(R.id.callenia_btn_lottery_start)!!.performClick()
        val fragment = screen.supportFragmentManager.findFragmentById(R.id.callenia_container) as LotteryHomeFragment
        awaitUntil { screen.resultReceived }
        assertFalse(fragment.rewardEarned)
        screen.findViewById<View>(R.id.callenia_btn_lottery_start)!!.performClick()
        awaitUntil { fragment.rewardEarned }
        screen.findViewById<CalleNiaScratchTextView>(R.id.callenia_scratch)!!.reveal()
        assertEquals(2, points())
        // back on home the ticket shows used, and the next one (5,000 steps) is not issued yet
        awaitUntil { screen.supportFragmentManager.findFragmentById(R.id.callenia_container) is HomeFragment && section().childCount == 5 && confirm(1).visibility == View.GONE }
        assertFalse(confirm(2).isEnabled)
    }
}
