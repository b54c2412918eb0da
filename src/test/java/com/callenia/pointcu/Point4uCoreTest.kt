package com.callenia.pointcu

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.callenia.pointcu.data.Repository
import com.callenia.pointcu.data.local.LocalPreferences
import com.callenia.pointcu.data.local.LocalPrefsStore
import com.callenia.pointcu.json.EntityX
import com.callenia.pointcu.json.JsonField
import com.callenia.pointcu.step.StepPreferences
import com.callenia.pointcu.ui.CalleNiaActivity
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode
import stubserver.StubServer
import java.nio.file.Paths
import java.util.Calendar

// The JDK's own TLS serves the stand-in in this JVM; Conscrypt as first provider breaks its handshake.
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner::class)
class Point4uCoreTest {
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

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).get()

    @Before
    fun freshRepository() {
        // The repository's sources are process-wide; each test gets them built on its own context.
        resetLibraryState()
    }

    private fun initialize(member: String, build: Point4UConfig.Builder.() -> Unit = { setAge(30) }) =
        Point4u.initialize(Point4UConfig.Builder(activity).setMemberId(member).apply(build).build())

    private fun register() = runBlocking {
        val repository = CalleNiaState.repository!!
        repository.requestLogin()
        repository.requestJoin(Robolectric.buildActivity(CalleNiaActivity::class.java).get(), "")
    }

    @Test
    fun initializeStoresTheProfile() {
        initialize("m-core-1") {
            setAge(30).setGender(Point4uGender.GENDER_FEMALE).setUseTestServer(true)
                .setMainIntent(Intent(activity, AppCompatActivity::class.java))
                .setEventIntent(Intent(activity, AppCompatActivity::class.java).putExtra("tab", "event"))
        }
        val local = Repository.localDataSource!!
        assertEquals("m-core-1", Repository.appMemberId)
        assertEquals("30", local.getAppMemberAge())
        assertEquals(Point4uGender.GENDER_FEMALE.value, local.getAppMemberGender())
        assertTrue(local.isUseTestServer())
        assertEquals(AppCompatActivity::class.java.name, local.loadNotificationMainIntent()?.component?.className)
        assertEquals("event", local.loadNotificationEventIntent()!!.getStringExtra("tab"))

        initialize("m-core-2") { setBirth("1990.05.01").setEventIntent(Intent(activity, AppCompatActivity::class.java)) }
        assertNull(local.loadNotificationEventIntent()!!.extras)
        assertEquals((Calendar.getInstance().get(Calendar.YEAR) - 1990).toString(), local.getAppMemberAge())
        assertEquals("1990.05.01", local.getAppMemberBirth())
        assertFalse(local.isUseTestServer())
    }

    @Test
    fun aStoredFalseOutlivesTheCacheWhereTheDefaultIsTrue() {
        LocalPrefsStore(activity, "callenia.sharedPreferencesCache").putEntry("useTestAWSServer", false)
        // a new store, as after a restart, has nothing cached yet
        assertFalse(LocalPreferences(activity, LocalPrefsStore(activity, "callenia.sharedPreferencesCache")).isUseTestAWSServer())
    }

    class Inner : EntityX() { @field:JsonField("name") var name: String = "" }
    class Outer : EntityX() {
        @field:JsonField("rate") var rate: Float = 0f
        @field:JsonField("inner") var inner: Inner? = Inner()
    }

    @Test
    fun entityImportTakesDecimalsAndNullEntities() {
        val outer = Outer().apply { importFromJson(JSONObject("""{"rate": 1.5, "inner": null}""")) }
        assertEquals(1.5f, outer.rate, 0f)
        assertNull(outer.inner)
    }

    @Test
    fun isRegisteredAfterLoginAndJoin() {
        initialize("m-core-3")
        assertFalse(Point4u.isRegistered(activity))
        register()
        assertTrue(Point4u.isRegistered(activity))
    }

    @Test
    fun clearUserDataDropsTokenAndRegistration() {
        initialize("m-core-4")
        register()
        val prefs = Repository.localDataSource!!.preferences
        assertTrue(prefs.getStringValue("authToken")!!.isNotEmpty())

        Point4u.clearUserData(activity)
        assertNull(prefs.getStringValue("authToken"))
        assertFalse(Point4u.isRegistered(activity))
    }

    @Test
    fun getStepCountReadsTheStoredCount() {
        initialize("m-core-5")
        StepPreferences(activity).apply {
            setSystemStepFirstCount(10000)
            setSystemStepLastCount(10500)
        }
        assertEquals(500, Point4u.getStepCount(activity))
    }

    @Test
    fun onlyTheEatAdIsSupported() {
        try {
            Point4u.startPoint4uAdvertise(activity, Point4uAd.P4U_AD_INVENTORY, object : Point4u.OnPoint4UAdListener {
                override fun onPoint4uAdShow(type: Point4uAd?) {}
                override fun onPoint4uAdFail(type: Point4uAd?) {}
                override fun onPoint4uAdClose(type: Point4uAd?) {}
                override fun onPoint4uAdEarned(type: Point4uAd?) {}
                override fun onPoint4uAdClick(type: Point4uAd?) {}
            })
            fail("P4U_AD_INVENTORY was accepted")
        } catch (e: Point4uException) {
            assertEquals(Point4uErrorCode.UNSUPPORTED_TYPE, e.code)
        }
    }

    @Test
    fun remoteErrorsReachTheCallers() {
        initialize("m-core-6")
        val repository = CalleNiaState.repository!!
        // A non-200 answer becomes an ErrorResult, which the repository throws.
        try {
            runBlocking { repository.requestNasGameUrl("https://api.rewardapp.example/api/v2/no/such/path") }
            fail("a 404 answer was taken as a result")
        } catch (e: Exception) {
            assertTrue(e.message!!.contains("Not Found"))
        }
        // A result:false answer (no token before login) comes back as the response, unsaved.
        val point = runBlocking { repository.requestMyPoint() }
        assertFalse(point.result)
        assertEquals(401, point.errorCode)
    }
}
