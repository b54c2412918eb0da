/*
 * Robolectric tests for the roulette and lottery games started through Point4u in two forms: as an
 * activity, whose intent the test follows into a CalleNiaActivity, and as a fragment put in the
 * host's CONTAINER. start serves edited JSON data, builds a host with that container, initializes
 * Point4u and, unless told not to, opens home and waits for registration and the ad list. The
 * listener records each game callback as a string in events, so tests compare exact callback
 * sequences. balance reads the member's total from the server so point changes can be checked
 * against what was reported.
 */
package com.callenia.pointcu.ui.event.game

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.callenia.pointcu.CalleNiaState
import com.callenia.pointcu.Point4UConfig
import com.callenia.pointcu.Point4u
import com.callenia.pointcu.Point4uErrorCode
import com.callenia.pointcu.Point4uException
import com.callenia.pointcu.R
import com.callenia.pointcu.data.Repository
import com.callenia.pointcu.data.model.event.BenefitData
import com.callenia.pointcu.openHomeFrom
import com.callenia.pointcu.resetLibraryState
import com.callenia.pointcu.startStandIn
import com.callenia.pointcu.ui.CalleNiaActivity
import com.callenia.pointcu.ui.common.EventListAdapter
import com.callenia.pointcu.ui.dialog.CommonDialog
import com.callenia.pointcu.ui.dialog.PointDialogFragment
import com.callenia.pointcu.ui.widget.CalleNiaScratchTextView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.time.Duration

/** J14-J16: the roulette and the lottery started from Point4u, and the game callbacks to the host. */
@RunWith(RobolectricTestRunner::class)
class GamesTest {
    /**
     * Every test calls start, which assigns this before tearDown stops it.
     */
    private lateinit var server: StubServer
    private lateinit var host: AppCompatActivity
    private lateinit var home: CalleNiaActivity
    /**
     * Entries read "fail:<code>", "complete:<points>" or "close", in the order the callbacks came.
     */
    private val events = mutableListOf<String>()
    private val listener = object : Point4u.OnPoint4UGameListener {
        override fun onGameLoadFail(errorCode: Int, errorMessage: String) { events += "fail:$errorCode" }
        override fun onGameComplete(winPoint: Int) { events += "complete:$winPoint" }
        override fun onGameClose() { events += "close" }
    }

    /** Starts the stand-in on data.json with [edit] applied, and a host with a container; [register] opens home, which signs the member up and fetches the ad list. */
    private fun start(register: Boolean = true, edit: (JsonObject) -> Unit = {}) {
        server = startStandIn(edit)
        resetLibraryState()
        host = Robolectric.buildActivity(AppCompatActivity::class.java)
            .also { it.get().setTheme(R.style.Theme_AppCompat_Light_NoActionBar) }.setup().get()
        host.setContentView(FrameLayout(host).apply { id = CONTAINER })
        Point4u.initialize(Point4UConfig.Builder(host).setMemberId("games-member").setAge(30).build())
        // The games' ticket buttons run rewarded ads from the mediation list, so registration
        // alone is not enough to wait for; the list must be loaded as well.
        if (register) {
            home = openHomeFrom(host)
            waitFor("registered with the ad list") { Point4u.isRegistered(host) && Repository.adsMediation != null }
        }
    }

    /** The stand-in data's benefit [id], for a test's edits. */
    private fun JsonObject.benefit(id: Int) = getAsJsonArray("benefits").map { it.asJsonObject }.first { it["benefit_id"].asInt == id }

    @After
    fun tearDown() = server.stop()

    /**
     * Up to 200 rounds, each idling the main looper, checking, then sleeping 50 ms, so about 10 s
     * in all. A last assertTrue carrying what names the condition that failed.
     */
    private fun waitFor(what: String, cond: () -> Boolean) {
        repeat(200) { shadowOf(Looper.getMainLooper()).idle(); if (cond()) return; Thread.sleep(50) }
        assertTrue(what, cond())
    }

    /**
     * Blocks the test thread on the repository's point request; the !! fail the test if the
     * repository or the reply's data is missing.
     */
    private fun balance() = runBlocking { CalleNiaState.repository!!.requestMyPoint().data!!.totalCurrentPoint }

    /**
     * Waits only until a CommonDialog is attached, then clicks the view with the given id on the
     * first one.
     */
    private fun clickDialog(fm: FragmentManager, button: Int) {
        waitFor("dialog") { fm.fragments.any { it is CommonDialog } }
        (fm.fragments.first { it is CommonDialog } as CommonDialog).requireView().findViewById<View>(button)!!.performClick()
    }

    /**
     * The card is laid out at 1000 by 300 so the touches land inside it. Moves are sent every 50
     * px from x 0 to 1000 (21 columns) on three rows at y 30, 150 and 270, which is 63 ACTION_MOVE
     * events in all.
     */
    private fun scratch(card: CalleNiaScratchTextView) {
        card.layout(0, 0, 1000, 300)
        for (x in 0..1000 step 50) for (y in listOf(30f, 150f, 270f)) {
            val now = SystemClock.uptimeMillis()
            card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x.toFloat(), y, 0))
        }
    }

    @Test
    fun rouletteInBothFormsSpinsToTheDrawnSliceAndReportsTheWin() {
        // the draw is always a 6° jackpot slice, too narrow for the 5° margins the wheel keeps from each edge
        start { data -> data.benefit(101).getAsJsonArray("slices").map { it.asJsonObject }.forEach {
            // Only slice 6 gets weight 1 and every other slice 0, so the draw always lands on
            // slice 6.
            it.addProperty("weight", if (it["roulette_id"].asInt == 6) 1 else 0)
            // Starting at 354° and 6° wide, the slice runs from 354° up to 360°.
            if (it["roulette_id"].asInt == 6) it.addProperty("start_angle", 354)
        } }
        val before = balance()
        Point4u.startGameRouletteActivity(host, listener)
        val screen = Robolectric.buildActivity(CalleNiaActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val game = screen.supportFragmentManager.findFragmentById(R.id.callenia_container) as EventRouletteFragment
        waitFor("game info") { game.tryButton?.isEnabled == true }

        // ticket mode: the button runs the rewarded ad, whose reward issues a ticket; its dialog starts the spin
        game.tryButton!!.performClick()
        clickDialog(screen.supportFragmentManager, R.id.callenia_btn_dialog_right)
        // tryResultData is set once the spin is confirmed, so the test waits for it before running
        // the wheel.
        waitFor("confirm") { game.tryResultData != null }
        // Advancing the looper's clock by 4 s lets the spin finish and report its result without
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))

        val won = game.rouletteData!!
        // The winning slice is looked up by winRouletteId among the wheel's slices, and its
        // prizePoint is what the callback, the win and the balance must all show.
        val slice = won.degreeList.first { it.id == won.winRouletteId }
        assertEquals(listOf("complete:${slice.prizePoint}"), events)
        assertEquals(slice.prizePoint, won.winningPoint)
        // a ticket play costs no points: the balance moves by the win, on the server and on screen
        assertEquals(before + slice.prizePoint, balance())
        assertEquals(before + slice.prizePoint, game.userPoint)

        // the fragment form in a host container: its own screen and loaders
        events.clear()
        Point4u.startGameRouletteFragment(host, CONTAINER, listener)
        shadowOf(Looper.getMainLooper()).idle()
        val part = host.supportFragmentManager.findFragmentById(CONTAINER) as RouletteFragment
        waitFor("game info") { part.tryButton?.isEnabled == true }
        part.tryButton!!.performClick()
        clickDialog(host.supportFragmentManager, R.id.callenia_btn_dialog_left)
        // The fragment form keeps the confirmed play in pendingEvent, so that is what the test
        // waits on here.
        waitFor("confirm") { part.pendingEvent != null }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        val again = part.event!!.let { e -> e.degreeList.first { it.id == e.winRouletteId }.prizePoint }
        assertEquals(listOf("complete:$again"), events)
        // The balance grows by both wins: the screen's first win and the fragment's second.
        assertEquals(before + slice.prizePoint + again, balance())
    }

    /** One play from the screen's own ticket button and a scratch: the host's points, the point dialog's and the balance's change agree. */
    private fun play(view: View, fm: FragmentManager, ticket: () -> Boolean) {
        // Events are cleared, so the callback check below sees only this play.
        events.clear()
        val before = balance()
        view.findViewById<View>(R.id.callenia_btn_lottery_start)!!.performClick()
        waitFor("ticket", ticket)
        shadowOf(Looper.getMainLooper()).idle()
        scratch(view.findViewById(R.id.callenia_scratch)!!)
        // The result counts only when both the callback has arrived and the point dialog's view
        // exists.
        waitFor("result") { events.isNotEmpty() && fm.fragments.any { it is PointDialogFragment && it.view != null } }
        val dialog = fm.fragments.first { it is PointDialogFragment } as PointDialogFragment
        // The dialog's "dialogPoint" argument, the reported win and the balance's change must
        // agree.
        val points = dialog.requireArguments().getInt("dialogPoint")
        assertEquals(listOf("complete:$points"), events)
        assertEquals(before + points, balance())
        // The right button closes the point dialog, so the next play starts with none attached.
        dialog.requireView().findViewById<View>(R.id.callenia_btn_dialog_right)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun lotteryInBothFormsScratchesReportsTheWinAndCloses() {
        // four plays; the day's cap of 125 makes the draws 100, 10, 10, 1, so each form's second win differs from the prize it loaded
        start { data -> data.benefit(201).apply {
            // The cap of 125 shapes the draws: 100 first leaves 25, so 100 is no longer possible;
            // 10 leaves 15, 10 again leaves 5, and 1 leaves 4.
            addProperty("max_point", 125); addProperty("ticket_limit", 4); addProperty("participation_count", 4)
            // Only the 100-point prize has any weight, so each draw takes it whenever the cap
            // still allows it.
            add("prizes", JsonParser.parseString("""[{"prize_point":100,"weight":1},{"prize_point":1,"weight":0},{"prize_point":10,"weight":0}]"""))
        } }
        Point4u.startGameLotteryActivity(host, listener)
        val screen = Robolectric.buildActivity(CalleNiaActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val first = screen.supportFragmentManager.findFragmentById(R.id.callenia_container) as ScratchLotteryFragment
        waitFor("game info") { first.event != null }
        // The activity form plays twice, each time waiting until it holds a ticket.
        repeat(2) { play(first.requireView(), screen.supportFragmentManager) { (first.event?.ticketCurrentCount ?: 0) > 0 } }

        Point4u.startGameLotteryFragment(host, CONTAINER, listener)
        shadowOf(Looper.getMainLooper()).idle()
        val game = host.supportFragmentManager.findFragmentById(CONTAINER) as LotteryFragment
        waitFor("game info") { game.eventInfo != null }
        // The fragment form plays the last two draws, waiting on its own canUseTicket check.
        repeat(2) { play(game.requireView(), host.supportFragmentManager) { game.canUseTicket() } }

        // Popping the host's back stack takes the game fragment off, and the last callback must
        // then be "close".
        host.supportFragmentManager.popBackStack()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("close", events.last())
    }

    @Test
    fun aLotteryOpenedFromHomeKeepsItsGameWhenItsViewIsMadeAgain() {
        start()
        val list = home.findViewById<RecyclerView>(R.id.callenia_home_list)!!
        waitFor("home list") { (list.adapter as? EventListAdapter)?.currentList.orEmpty().any { it is BenefitData && it.id == 201 } }
        val row = (list.adapter as EventListAdapter).currentList.indexOfFirst { it is BenefitData && it.id == 201 }
        // Scrolling to the row first makes the list bind a view holder for it before it is looked
        // up.
        list.scrollToPosition(row)
        shadowOf(Looper.getMainLooper()).idle()
        list.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        waitFor("lottery") { (home.supportFragmentManager.findFragmentById(R.id.callenia_container) as? ScratchLotteryFragment)?.event != null }
        val game = home.supportFragmentManager.findFragmentById(R.id.callenia_container) as ScratchLotteryFragment
        // the view is made again on the same arguments, as a return from the back stack does
        game.event = null
        // Detaching and attaching with commitNow destroys and remakes the fragment's view
        // synchronously on the same arguments.
        home.supportFragmentManager.beginTransaction().detach(game).commitNow()
        home.supportFragmentManager.beginTransaction().attach(game).commitNow()
        assertEquals(201, game.eventId)
        waitFor("game info again") { game.event?.id == 201 }
    }

    @Test
    fun aPaidSpinIsRefusedBelowItsTrialPoints() {
        // A trial cost of 10 points is set for the roulette.
        start { data -> data.benefit(101).addProperty("trial_point", 10) }
        Point4u.startGameRouletteActivity(host, listener)
        val screen = Robolectric.buildActivity(CalleNiaActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val game = screen.supportFragmentManager.findFragmentById(R.id.callenia_container) as EventRouletteFragment
        // The wait includes trialPoint == 10 so the click comes only after the edited data has
        // loaded.
        waitFor("game info") { game.tryButton?.isEnabled == true && game.rouletteData?.trialPoint == 10 }
        game.tryButton!!.performClick()
        waitFor("point error") { screen.supportFragmentManager.fragments.any { it is CommonDialog } }
        val dialog = screen.supportFragmentManager.fragments.first { it is CommonDialog }
        // refused on the device, before any confirm reaches the server
        assertEquals(screen.getString(R.string.callenia_event_point_error), dialog.requireArguments().getString("dialogMessage"))
        // The member's balance is 0, below the 10-point trial cost, and must stay 0 after the
        // refusal.
        assertEquals(0, balance())
    }

    @Test
    fun aRefusedGameInfoIsReportedWithItsCodeAndItsOkClosesTheGame() {
        // Both games are marked not open, so each game info request is refused.
        start { data -> data.benefit(101).addProperty("open", false); data.benefit(201).addProperty("open", false) }
        // on the SDK's own screen OK finishes it
        for (game in listOf({ Point4u.startGameRouletteActivity(host, listener) }, { Point4u.startGameLotteryActivity(host, listener) })) {
            events.clear()
            game()
            val screen = Robolectric.buildActivity(CalleNiaActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
            clickDialog(screen.supportFragmentManager, R.id.callenia_btn_dialog_left)
            assertTrue(screen.isFinishing)
            // The only callback must be a load failure with code 1701.
            assertEquals(listOf("fail:1701"), events)
        }
        // in the host's container OK takes the game off it
        for (game in listOf({ Point4u.startGameRouletteFragment(host, CONTAINER, listener) }, { Point4u.startGameLotteryFragment(host, CONTAINER, listener) })) {
            events.clear()
            game()
            clickDialog(host.supportFragmentManager, R.id.callenia_btn_dialog_left)
            // Two seconds of looper time let the removal of the game fragment finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            assertEquals(null, host.supportFragmentManager.findFragmentById(CONTAINER))
            // In the fragment form the close callback follows the load failure.
            assertEquals(listOf("fail:1701", "close"), events)
        }
    }

    @Test
    fun aGameInfoRequestCancelledWithItsScreenReportsNoLoadFail() {
        start()
        Point4u.startGameRouletteFragment(host, CONTAINER, listener)
        shadowOf(Looper.getMainLooper()).idle()
        val game = host.supportFragmentManager.findFragmentById(CONTAINER) as RouletteFragment
        waitFor("game info") { game.tryButton?.isEnabled == true }
        // the screen's scope ends (the user leaves) while its game info request is out
        CoroutineScope(Dispatchers.Main.immediate).launch { game.requestGameInfo() }.cancel()
        // About a second of idling gives a late reply the chance to arrive; no callback may be
        // recorded.
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
        assertEquals(emptyList<String>(), events)
    }

    @Test
    fun anUnregisteredMemberGetsNotRegistered() {
        start(register = false)
        // -1 stands for "no exception", so the assertion below fails if the call goes through for
        // an unregistered member.
        val code = try { Point4u.startGameLotteryActivity(host, listener); -1 } catch (e: Point4uException) { e.code }
        assertEquals(Point4uErrorCode.NOT_REGISTERED, code)
    }

    companion object {
        /**
         * View id for the FrameLayout set as the host's content, into which the fragment forms of
         * the games are placed.
         */
        private const val CONTAINER = 0x4242
    }
}
