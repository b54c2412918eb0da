package com.callenia.pointcu.advertise

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.callenia.pointcu.CalleNiaState
import com.callenia.pointcu.Point4UConfig
import com.callenia.pointcu.Point4u
import com.callenia.pointcu.Point4uAd
import com.callenia.pointcu.R
import com.callenia.pointcu.data.Repository
import com.callenia.pointcu.data.model.AdPlacement
import com.callenia.pointcu.ui.CalleNiaActivity
import com.callenia.pointcu.ui.home.HomeFragment
import com.callenia.pointcu.ui.home.RequestAdsMediationJob
import com.igaworks.ssp.StandIn
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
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
        Repository.instance = null
        Repository.localDataSource = null
        Repository.remoteService = null
        Repository.resourceProvider = null
        Repository.stepSyncer = null
        AdMobManager.instance = null
        AdMobManager.localCache = null
        StandIn.reset()
    }

    private fun initialize(member: String) =
        Point4u.initialize(Point4UConfig.Builder(activity).setMemberId(member).setAge(30).build())

    private fun awaitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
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
}
