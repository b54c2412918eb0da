package com.callenia.pointcu.ui.info

import android.app.Application
import android.os.Looper
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.callenia.pointcu.startStandIn
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import org.robolectric.RuntimeEnvironment
import com.callenia.pointcu.CalleNiaState
import com.callenia.pointcu.Point4UConfig
import com.callenia.pointcu.Point4u
import com.callenia.pointcu.R
import com.callenia.pointcu.data.model.RequestData.RequestHome
import com.callenia.pointcu.holdStepPermissions
import com.callenia.pointcu.resetLibraryState
import com.callenia.pointcu.signUpAtStandIn
import com.callenia.pointcu.ui.CalleNiaActivity
import com.callenia.pointcu.ui.dialog.CommonDialog
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import com.callenia.pointcu.step.StepDatabase
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/** J24-J26: the step chart, FAQ, the notice list and detail, opened from the home screen. */
@RunWith(RobolectricTestRunner::class)
class InfoScreensTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var server: StubServer
    private lateinit var home: CalleNiaActivity

    /** The stand-in's data with 40 FAQ entries, two full pages, so paging ends on the "no more" code, and its 24 notices all listed (none kept for the popup), and no popup on entry. */
    private fun startServer() {
        server = startStandIn { data ->
            data.add("popups", JsonArray())
            // Clears the popup flag on every notice already in the data, so none is held back from
            // the list.
            data.getAsJsonArray("notices").forEach { it.asJsonObject.addProperty("popup_yn", "N") }
            // Adds 35 notices of type F, ids 501 to 535, titled Q1 to Q35 with answers A1 to A35.
            for (i in 1..35) data.getAsJsonArray("notices").add(JsonObject().apply {
                addProperty("notice_id", 500 + i); addProperty("type", "F"); addProperty("notice_title", "Q$i")
                addProperty("notice_content", "A$i"); addProperty("reg_date", "2024-01-01")
            })
        }
    }

    @Before
    fun setUp() {
        startServer()
        // Order matters: the server must be running before the library signs up and logs in below.
        resetLibraryState()
        holdStepPermissions()
        // Built but not created; it only supplies the context for the config builder.
        val host = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity::class.java).get()
        Point4u.initialize(Point4UConfig.Builder(host).setMemberId("info-member").setAge(30).build())
        signUpAtStandIn("info-member")
        // Login comes before the home request, and both finish before any activity opens.
        runBlocking { CalleNiaState.repository!!.requestLogin(); CalleNiaState.repository!!.requestHome(app, RequestHome()) }
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Tries up to 100 times, idling the main looper and sleeping 50 ms between tries, so about
     * five seconds in all; the last assertTrue fails with the given message if the condition never
     * held.
     */
    private fun waitFor(what: String, cond: () -> Boolean) {
        repeat(100) { shadowOf(Looper.getMainLooper()).idle(); if (cond()) return; Thread.sleep(50) }
        assertTrue(what, cond())
    }

    private fun openHome() {
        // setup() takes the activity through create, start and resume; the idle runs what the
        // first screen posted.
        home = Robolectric.buildActivity(CalleNiaActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun text(v: View, id: Int) = v.findViewById<AppCompatTextView>(id)!!.text.toString()
    private fun list() = home.findViewById<RecyclerView>(R.id.callenia_list)!!

    /** Scrolls the list to its end and lets it settle, as a finger would. */
    private fun scrollToEnd() {
        val rv = list()
        rv.scrollToPosition(rv.adapter!!.itemCount - 1)
        shadowOf(Looper.getMainLooper()).idle()
        // Jumping to the last item alone may not trigger the next load; the smooth scroll past the
        // end plus 20 idles of 100 ms, two seconds of looper time, let the scroll finish and its
        // listeners fire.
        rv.smoothScrollBy(0, 10000)
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)) }
    }

    /**
     * Calendar date back days before now: day(1) is yesterday, day(7) a week ago.
     */
    private fun day(back: Int) = Calendar.getInstance().apply { add(Calendar.DATE, -back) }.time

    @Test
    fun chartShowsTheMembersLastThreeWeeks() {
        // yesterday's steps reach the stand-in through the step history upload
        val db = StepDatabase.getInstance(app)
        // 7000 steps for yesterday go into the local database; postStepList must upload them
        // successfully before the chart opens.
        runBlocking { db.insertStep(7000, 0L, SimpleDateFormat("yyyy-MM-dd").format(day(1))) }
        assertTrue(runBlocking { CalleNiaState.repository!!.postStepList(app) }.result)

        openHome()
        home.findViewById<View>(R.id.callenia_bg_chart)!!.performClick()
        val md = SimpleDateFormat("MM.dd")
        // bar_6 is the newest bar, so it reads 7,000 once the chart's data arrives.
        waitFor("this week's bars") { home.findViewById<View>(R.id.callenia_chart_bar_6)?.let { text(it, R.id.callenia_tv_chart_steps) } == "7,000" }
        assertEquals(md.format(day(1)), text(home.findViewById(R.id.callenia_chart_bar_6)!!, R.id.callenia_tv_chart_day))
        assertEquals(md.format(day(7)), text(home.findViewById(R.id.callenia_chart_bar_0)!!, R.id.callenia_tv_chart_day))
        assertEquals("1,000" + home.getString(R.string.callenia_text_step), text(home.window.decorView, R.id.callenia_tv_chart_message_2))

        // Moves the window back two weeks: bar_6 goes from day(1) to day(15) and bar_0 from day(7)
        // to day(21), each shifted by 14 days.
        home.findViewById<View>(R.id.callenia_btn_before_2_week)!!.performClick()
        assertEquals(md.format(day(15)), text(home.findViewById(R.id.callenia_chart_bar_6)!!, R.id.callenia_tv_chart_day))
        assertEquals(md.format(day(21)), text(home.findViewById(R.id.callenia_chart_bar_0)!!, R.id.callenia_tv_chart_day))
    }

    @Test
    fun faqLoadsTheNextPageOnScrollUntilNoMore() {
        openHome()
        home.findViewById<View>(R.id.callenia_btn_faq)!!.performClick()
        // The safe calls allow for the list not yet being shown; 20 rows is one page.
        waitFor("first FAQ page") { home.findViewById<RecyclerView>(R.id.callenia_list)?.adapter?.itemCount == 20 }
        scrollToEnd()
        waitFor("second FAQ page") { list().adapter!!.itemCount == 40 }
        val faq = home.supportFragmentManager.findFragmentById(R.id.callenia_container) as FaqFragment
        scrollToEnd()
        // The third scroll asks past the 40 entries; the wait ends when the fragment marks the
        // list ended, and the count must stay at 40.
        waitFor("page 3 answers 9992") { faq.endOfList }
        assertEquals(40, list().adapter!!.itemCount)
    }

    @Test
    fun aFaqPageThatFailsToLoadIsAskedForAgainOnTheNextScroll() {
        openHome()
        home.findViewById<View>(R.id.callenia_btn_faq)!!.performClick()
        waitFor("first FAQ page") { home.findViewById<RecyclerView>(R.id.callenia_list)?.adapter?.itemCount == 20 }
        // the back end is out of reach while the next page is asked for, then back (a new start: sign up and log in again)
        server.stop()
        scrollToEnd()
        // With the server gone, the page request fails and a CommonDialog appears instead of new
        // rows.
        waitFor("error dialog") { home.supportFragmentManager.fragments.any { it is CommonDialog } }
        startServer()
        signUpAtStandIn("info-member")
        runBlocking { CalleNiaState.repository!!.requestLogin() }
        scrollToEnd()
        // The retry loads the page that failed, so the count reaches 40.
        waitFor("second FAQ page") { list().adapter!!.itemCount == 40 }
    }

    @Test
    fun noticeListPagesAndOpensANoticesDetail() {
        openHome()
        home.findViewById<View>(R.id.callenia_btn_info)!!.performClick()
        waitFor("first notice page") { home.findViewById<RecyclerView>(R.id.callenia_list)?.adapter?.itemCount == 20 }
        scrollToEnd()
        // The second notice page holds only 4, ending at 24.
        waitFor("all 24 notices") { list().adapter!!.itemCount == 24 }

        // Row 0 must be laid out again, since findViewHolderForAdapterPosition returns null for an
        // item with no bound view.
        list().scrollToPosition(0)
        shadowOf(Looper.getMainLooper()).idle()
        list().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitFor("detail") { home.supportFragmentManager.findFragmentById(R.id.callenia_container) is NoticeDetailFragment }
        val detail = home.supportFragmentManager.findFragmentById(R.id.callenia_container)!!.requireView()
        assertEquals("Welcome to the step rewards test", text(detail, R.id.callenia_tv_title))
        assertEquals("This is a test notice from the stand-in server.", text(detail, R.id.callenia_tv_content))
    }
}
