/*
 * Robolectric tests that drive the library's screens through its public entry points against a
 * StubServer whose JSON data a test may edit before it starts. Most tests call start and then
 * openHome, which follows the intent from Point4u.startPointCU into a CalleNiaActivity that the
 * test builds itself, then waits until the member is registered. Asynchronous work is awaited with
 * waitUntil, which keeps idling the main looper while polling. Dialogs are found among the
 * fragment manager's fragments and answered by clicking their button views. The web ad tests use
 * mobiWithPage, tapAd and closeAdError in that order, and the last test builds the list adapter
 * without any server.
 */
package com.callenia.pointcu.ui

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewTreeObserver
import android.webkit.WebView
import android.widget.EditText
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.callenia.pointcu.advertise.AdPopcornBannerType
import com.callenia.pointcu.Point4UConfig
import com.callenia.pointcu.Point4u
import com.callenia.pointcu.R
import com.callenia.pointcu.data.Repository
import com.callenia.pointcu.data.model.common.BannerAd
import com.callenia.pointcu.holdStepPermissions
import com.callenia.pointcu.resetLibraryState
import com.callenia.pointcu.startStandIn
import com.callenia.pointcu.ui.dialog.PointDialogFragment
import com.callenia.pointcu.ui.info.NoticeDetailFragment
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.callenia.pointcu.ui.dialog.CommonDialog
import com.callenia.pointcu.ui.dialog.PermissionDialog
import com.callenia.pointcu.ui.dialog.DialogType
import com.callenia.pointcu.ui.dialog.InspectionDialog
import com.callenia.pointcu.ui.dialog.NoticeDialog
import com.callenia.pointcu.data.model.event.BenefitData
import com.callenia.pointcu.ui.common.AdapterDiffCallback
import com.callenia.pointcu.ui.common.EventListAdapter
import com.callenia.pointcu.ui.event.game.LotteryFragment
import com.callenia.pointcu.ui.event.game.RouletteFragment
import com.callenia.pointcu.ui.event.game.EventRouletteFragment
import com.callenia.pointcu.ui.home.BannerListCallbacks
import com.callenia.pointcu.ui.home.HomeFragment
import com.callenia.pointcu.util.GlobalState
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import java.text.SimpleDateFormat
import java.util.Date

/** J21 money box, J22 content list (J20 missions: AdvertiseTest); J2/J3 the home screen from startPointCU, J27 notice popup, J28 maintenance, J29 black user, J30 debug toggle, J31 test screen; J19 MobiWith ad landings from the screen and a game fragment; a game fragment's black user dialog; a game screen recreated. */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {

    /**
     * Nullable because the adapter test never calls start, so tearDown must be able to find no
     * server and skip stopping it.
     */
    private var server: StubServer? = null
    private lateinit var hostController: ActivityController<AppCompatActivity>
    private lateinit var host: AppCompatActivity
    /**
     * Set only by the onMoveInventory callback registered in openHome; JUnit makes a new instance
     * for each test, so it starts false every time.
     */
    private var moved = false

    /**
     * Order matters: edit shapes the server's data before it starts, and the library state is
     * reset before the host is built and Point4u.initialize runs, so each test begins from its own
     * server and a fresh library.
     */
    private fun start(member: String, edit: (JsonObject) -> Unit = {}) {
        server = startStandIn(edit)
        resetLibraryState()
        holdStepPermissions()
        // The theme is set on the activity before setup runs onCreate, so the library's themed
        // views inflate against it.
        hostController = Robolectric.buildActivity(AppCompatActivity::class.java).also { it.get().setTheme(R.style.CalleNiaTheme) }.setup()
        host = hostController.get()
        Point4u.initialize(Point4UConfig.Builder(host).setMemberId(member).setAge(30).build())
    }

    @After
    fun tearDown() { server?.stop() }

    /**
     * Polls for up to 15000 ms of wall time, roughly 300 rounds. Each round idles the main looper
     * first, so work posted there (including replies handed back from background threads) runs
     * before the condition is read. It then sleeps 50 ms so those threads can progress, and
     * finally throws an AssertionError so JUnit reports a timeout as a failure.
     */
    private fun waitUntil(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (what()) return
            Thread.sleep(50)
        }
        throw AssertionError("timed out")
    }

    /** Opens the home screen as a host does and waits until login / sign-up has registered the member. */
    private fun openHome(): ActivityController<CalleNiaActivity> {
        // The listener only records the inventory callback in moved; no other callback is
        // overridden here.
        Point4u.startPointCU(host, object : Point4u.OnPoint4UFinishListener {
            override fun onMoveInventory() { moved = true }
        })
        // Robolectric records started activities rather than launching them, so the intent is
        // taken from the host and the test builds the screen from it; the !! fails the test if no
        // activity was started.
        val intent = shadowOf(host).nextStartedActivity!!
        assertEquals(CalleNiaActivity::class.java.name, intent.component!!.className)
        val controller = Robolectric.buildActivity(CalleNiaActivity::class.java, intent).setup()
        // The screen's login or sign-up runs asynchronously, so callers get the controller only
        // after Point4u.isRegistered turns true.
        waitUntil { Point4u.isRegistered(host) }
        return controller
    }

    /**
     * Reads the screen's top-level fragments afresh on each call, so dialogs added later are seen.
     */
    private fun ActivityController<CalleNiaActivity>.fragments(): List<Fragment> = get().supportFragmentManager.fragments

    @Test
    fun startPointCUOpensHomeRegistersTheMemberAndInventoryReturnsToTheHost() {
        start("screens-member")
        val screen = openHome().get()
        assertTrue(screen.supportFragmentManager.findFragmentById(R.id.callenia_container) is HomeFragment)
        // Clicking the inventory background must both call the host's onMoveInventory and finish
        // the screen, which the next two assertions check.
        screen.findViewById<View>(R.id.callenia_bg_inventory)!!.performClick()
        assertTrue(moved)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun noticePopupShowsOnResumeAndNotAgainAfterNotToday() {
        start("popup-member")
        val controller = openHome()
        // Pausing and resuming runs the screen's resume path again, which is where the test
        // expects the popup to appear.
        controller.pause().resume()
        waitUntil { controller.fragments().any { it is NoticeDialog } }
        val dialog = controller.fragments().first { it is NoticeDialog }.requireView()
        dialog.findViewById<View>(R.id.callenia_btn_dialog_not_today)!!.performClick()
        waitUntil { controller.fragments().none { it is NoticeDialog } }
        controller.pause().resume()
        // A missing dialog cannot be awaited with waitUntil, so the test gives any late popup 500
        // ms of wall time and one looper idle to appear before asserting it did not.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(controller.fragments().none { it is NoticeDialog })
    }

    @Test
    fun homeShowsItsPermissionDialogAndTheNoticePopupOneAtATime() {
        start("queue-member")
        // Denying ACTIVITY_RECOGNITION gives home a permission dialog to show alongside the notice
        // popup.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.ACTIVITY_RECOGNITION)
        val controller = openHome()
        controller.pause().resume()
        // Counts only dialog fragments whose dialog is actually showing, so a popup that is added
        // but held back does not appear in the list.
        fun showing() = controller.fragments().filter { (it as? DialogFragment)?.dialog?.isShowing == true }.map { it.javaClass }
        waitUntil { showing().isNotEmpty() }
        // After the first dialog shows, an extra 500 ms and idle give a second dialog the chance
        // to show too; the assertion then requires that only the permission dialog is up.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(PermissionDialog::class.java), showing())
        // the popup comes once the permission dialog is answered
        controller.fragments().first { it is PermissionDialog }.requireView().findViewById<View>(R.id.callenia_btn_dialog_right)!!.performClick()
        // Once the permission dialog's right button answers it, the list must become exactly the
        // notice popup, with the permission dialog gone.
        waitUntil { showing() == listOf(NoticeDialog::class.java) }
    }

    @Test
    fun maintenanceNoticeShowsAndConfirmClosesTheScreen() {
        // Turns maintenance on in the server's inspection object with a short description; the
        // rest of the data stays as served.
        start("maintenance-member") { data ->
            data.getAsJsonObject("inspection").apply { addProperty("inspection_yn", "Y"); addProperty("description", "Back soon.") }
        }
        val controller = openHome()
        controller.pause().resume()
        waitUntil { controller.fragments().any { it is InspectionDialog } }
        // The right button is the confirm button, and confirming must finish the whole screen
        // rather than just close the dialog.
        controller.fragments().first { it is InspectionDialog }.requireView()
            .findViewById<View>(R.id.callenia_btn_dialog_right)!!.performClick()
        waitUntil { controller.get().isFinishing }
    }

    @Test
    fun blackUserDialogOffersTheSupportEmail() {
        start("black-member")
        val screen = openHome().get()
        // Waits for Repository.sdkInfo to load before calling showBlackUserDialog.
        waitUntil { Repository.sdkInfo != null }
        // A lambda so every call reads the fragment list again, since the dialog is added
        // asynchronously.
        val dialogs = { screen.supportFragmentManager.fragments.filterIsInstance<CommonDialog>() }
        screen.showBlackUserDialog("abuse detected")
        waitUntil { dialogs().firstOrNull()?.view != null }
        // The dialog is told its kind through the "dialogType" argument, read back here as a
        // Serializable.
        assertEquals(DialogType.BLACK_USER, dialogs().first().arguments?.getSerializable("dialogType"))
        dialogs().first().requireView()
            .findViewById<View>(R.id.callenia_btn_dialog_right)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The mail intent must be ACTION_SEND, addressed first to the support address from
        // R.string.callenia_setting_qna_email, with a body that contains "p4u-".
        val mail = shadowOf(screen).nextStartedActivity!!
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertEquals(screen.getString(R.string.callenia_setting_qna_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains("p4u-"))
    }

    @Test
    fun fiveTapsAndTodaysPasswordFlipTheDebugFlagAndTheLog() {
        start("debug-member")
        val controller = openHome()
        val screen = controller.get()
        // toggleDebug is compared with true, so a null value counts as off.
        assertFalse(Repository.toggleDebug == true)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.callenia_test_step_4500)!!.visibility)
        val egg = screen.findViewById<View>(R.id.callenia_btn_easter_eggs)!!
        // The looper is idled after each tap so every click is handled before the next; the fifth
        // tap is expected to open the password AlertDialog.
        repeat(5) { egg.performClick(); shadowOf(Looper.getMainLooper()).idle() }
        // ShadowDialog keeps every dialog shown so far, so last() picks the newest AlertDialog;
        // the second round relies on this to get its new dialog and not the first one.
        val dialog = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().last()
        // a wrong password changes nothing
        findEdit(dialog).setText("00000000")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(Repository.toggleDebug == true)
        repeat(5) { egg.performClick(); shadowOf(Looper.getMainLooper()).idle() }
        val second = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().last()
        // The accepted password is the current date formatted as yyyyMMdd in the JVM's default
        // time zone, eight digits of year, month and day.
        findEdit(second).setText(SimpleDateFormat("yyyyMMdd").format(Date()))
        second.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(Repository.toggleDebug == true)
        // The correct password must turn on both Repository.toggleDebug and
        // GlobalState.logEnabled.
        assertEquals(true, GlobalState.logEnabled)
        // back on home, its test buttons show; the 4,500-step one posts and shows those steps
        controller.pause().resume()
        val testSteps = screen.findViewById<View>(R.id.callenia_test_step_4500)!!
        // The test step button becomes visible only after home resumes with debug on, so the test
        // waits for it.
        waitUntil { testSteps.visibility == View.VISIBLE }
        testSteps.performClick()
        // The step count is shown with a grouping separator, so 4500 steps read as "4,500".
        waitUntil { screen.findViewById<AppCompatTextView>(R.id.callenia_tv_step)!!.text.toString() == "4,500" }
    }

    /**
     * Searches the dialog's decor view depth first, child by child, and returns the first EditText
     * it meets; the !! fails the test if the dialog has none.
     */
    private fun findEdit(dialog: AlertDialog): EditText {
        fun find(v: View): EditText? = when (v) {
            is EditText -> v
            is android.view.ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { find(v.getChildAt(it)) }.firstOrNull()
            else -> null
        }
        return find(dialog.window!!.decorView)!!
    }

    @Test
    fun theTestExtraOpensTheTestScreen() {
        start("test-member")
        // A CalleNiaActivity started with the boolean "test" extra set to true must put
        // CalleNiaTestFragment in its container.
        val intent = Intent(host, CalleNiaActivity::class.java).putExtra("test", true)
        val screen = Robolectric.buildActivity(CalleNiaActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(screen.supportFragmentManager.findFragmentById(R.id.callenia_container) is CalleNiaTestFragment)
    }

    /**
     * Waits for the point dialog, reads its "dialogPoint" argument, then dismisses it and idles so
     * later steps do not find it still attached.
     */
    private fun ActivityController<CalleNiaActivity>.points(): Int {
        waitUntil { fragments().any { it is PointDialogFragment } }
        val dialog = fragments().first { it is PointDialogFragment }
        return dialog.requireArguments().getInt("dialogPoint").also { (dialog as PointDialogFragment).dismiss(); shadowOf(Looper.getMainLooper()).idle() }
    }

    @Test
    fun moneyBoxShowsItsCountAndARewardCreditsItsPoints() {
        start("box-member")
        val controller = openHome()
        val button = controller.get().findViewById<AppCompatButton>(R.id.callenia_btn_money_box)!!
        waitUntil { button.isEnabled }
        // The button is awaited until enabled, which also means the box's data has loaded; the
        // caption is the text the server's data supplies.
        assertEquals("Open the box for a few points.", controller.get().findViewById<AppCompatTextView>(R.id.callenia_tv_money_box)!!.text.toString())
        // the button runs the rewarded ad from the mediation list; its reward opens the box
        button.performClick()
        // The reward opens the box, and its point dialog must report 5 points.
        assertEquals(5, controller.points())
    }

    @Test
    fun moneyBoxOutsideItsHoursShowsNotTime() {
        // Every schedule gets the same start and end of "00:00", which leaves the box no open
        // window, so the test expects the not-time message whenever it runs.
        start("closed-box-member") { data ->
            data.getAsJsonObject("moneybox").getAsJsonArray("schedules").forEach { it.asJsonObject.apply { addProperty("start_time", "00:00"); addProperty("end_time", "00:00") } }
        }
        val controller = openHome()
        val button = controller.get().findViewById<AppCompatButton>(R.id.callenia_btn_money_box)!!
        // The button is still enabled outside the hours; the refusal comes only as a dialog after
        // the click.
        waitUntil { button.isEnabled }
        button.performClick()
        val notTime = controller.get().getString(R.string.callenia_home_error_money_box_not_time)
        waitUntil {
            // Only a CommonDialog whose view exists can be read, so earlier dialogs without a view
            // are skipped until the message matches.
            val dialog = controller.fragments().firstOrNull { it is CommonDialog && it.view != null } as CommonDialog?
            dialog?.requireView()?.findViewById<AppCompatTextView>(R.id.callenia_tv_dialog_message)?.text?.toString() == notTime
        }
    }

    @Test
    fun contentListFollowsTheUiOrderAndANoticeItemOpensItsDetail() {
        start("list-member")
        val screen = openHome().get()
        val list = screen.findViewById<RecyclerView>(R.id.callenia_home_list)!!
        waitUntil { (list.adapter?.itemCount ?: 0) > 0 }
        // Finds the first BannerAd in the adapter's current list, which the test expects at
        // position 0 in the UI order.
        val banner = (0 until list.adapter!!.itemCount).first { (list.adapter as com.callenia.pointcu.ui.common.EventListAdapter).currentList[it] is BannerAd }
        assertEquals(0, banner)
        // Clicking this banner row must open NoticeDetailFragment in the container.
        list.findViewHolderForAdapterPosition(banner)!!.itemView.performClick()
        waitUntil { screen.supportFragmentManager.findFragmentById(R.id.callenia_container) is NoticeDetailFragment }
        // back home, a roulette row opens the roulette screen
        screen.onBackPressed()
        // Elvis binds tighter than the comparison, so this reads (count ?: 0) > 1. The safe calls
        // cover the moments when home's view is being rebuilt after the back press.
        waitUntil { screen.findViewById<RecyclerView>(R.id.callenia_home_list)?.adapter?.itemCount ?: 0 > 1 }
        val home = screen.findViewById<RecyclerView>(R.id.callenia_home_list)!!
        // The first BenefitData row is the roulette entry, and clicking it must open
        // EventRouletteFragment.
        val roulette = (home.adapter as com.callenia.pointcu.ui.common.EventListAdapter).currentList.indexOfFirst { it is com.callenia.pointcu.data.model.event.BenefitData }
        home.findViewHolderForAdapterPosition(roulette)!!.itemView.performClick()
        waitUntil { screen.supportFragmentManager.findFragmentById(R.id.callenia_container) is com.callenia.pointcu.ui.event.game.EventRouletteFragment }
    }

    /** The first ad source the stand-in's mediation list names for the placement [place]. */
    private fun JsonObject.adIn(place: String) = getAsJsonObject("mediation").getAsJsonArray("mediation_list").map { it.asJsonObject }
        .first { it["advertisement_location_name"].asString == place }.getAsJsonArray("advertisement_list")[0].asJsonObject

    /** The page of the MobiWith ad dialog that [fm] shows. */
    private fun mobiWithPage(fm: FragmentManager): WebView {
        // The dialog's fragment and view are created asynchronously, so this waits until some
        // fragment holds the callenia_web WebView.
        waitUntil { fm.fragments.any { it.view?.findViewById<WebView>(R.id.callenia_web) != null } }
        return fm.fragments.firstNotNullOf { it.view?.findViewById<WebView>(R.id.callenia_web) }
    }

    /** The ad page reports a tap on its ad, whose landing is [url], through its script bridge, as MobiWith's page does. */
    private fun tapAd(page: WebView, url: String) {
        // The page's script bridge is registered on the WebView under "mobwithBridge", and
        // Robolectric's shadow hands it back. Reflection calls postMessage on it with the JSON
        // shape {"detail":{"landingURL":...}}, and the looper is idled so the landing is handled
        // before the caller goes on.
        val bridge = shadowOf(page).getJavascriptInterface("mobwithBridge")
        bridge.javaClass.getMethod("postMessage", String::class.java).invoke(bridge, """{"detail":{"landingURL":"$url"}}""")
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Waits for the ad error dialog in [fm] and closes it with its confirm button. */
    private fun closeAdError(fm: FragmentManager) {
        val sorry = host.getString(R.string.callenia_advertise_sorry_message)
        // The dialog is recognised by its "dialogMessage" argument matching
        // R.string.callenia_advertise_sorry_message, and only once its view exists so the button
        // can be clicked.
        waitUntil { fm.fragments.any { it is CommonDialog && it.view != null && it.requireArguments().getString("dialogMessage") == sorry } }
        // Takes the first CommonDialog, which assumes the error dialog is the only one attached;
        // its left button confirms.
        fm.fragments.first { it is CommonDialog }.requireView().findViewById<View>(R.id.callenia_btn_dialog_left)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun moneyBoxMobiWithAdWithAnAppLinkCutShortShowsTheAdError() {
        // Sets priority_code on the first ad source listed for "money_box", so the box's rewarded
        // ad runs through the web ad dialog that mobiWithPage looks for.
        start("mobiwith-member") { data -> data.adIn("money_box").addProperty("priority_code", "D0000246") }
        val screen = openHome().get()
        val button = screen.findViewById<AppCompatButton>(R.id.callenia_btn_money_box)!!
        waitUntil { button.isEnabled }
        button.performClick()
        // an app link cut short (no ";end") opens nothing
        tapAd(mobiWithPage(screen.supportFragmentManager), "intent://item/42#Intent;scheme=shop;package=com.example.shop")
        closeAdError(screen.supportFragmentManager)
    }

    /**
     * A listener that ignores every callback, for tests that check the screen rather than the
     * callbacks.
     */
    private val gameListener = object : Point4u.OnPoint4UGameListener {
        override fun onGameLoadFail(errorCode: Int, errorMessage: String) {}
        override fun onGameComplete(winPoint: Int) {}
        override fun onGameClose() {}
    }

    @Test
    fun gameFragmentMobiWithAdShowsTheAdErrorForABadLinkAndTimesTheVisitToAPage() {
        start("fragment-ad-member") { data -> data.adIn("roulette_time").addProperty("priority_code", "D0000246") }
        // The host's content becomes a FrameLayout with GAME_CONTAINER as its id, so the
        // start…Fragment calls have a container to place the game in.
        host.setContentView(FrameLayout(host).apply { id = GAME_CONTAINER })
        openHome()
        // The game's try button runs an ad from the mediation list, so the list must be loaded
        // before the game starts.
        waitUntil { Repository.adsMediation != null }
        Point4u.startGameRouletteFragment(host, GAME_CONTAINER, gameListener)
        shadowOf(Looper.getMainLooper()).idle()
        // The game fragment is placed in the host's own fragment manager, so its ad dialogs appear
        // there too.
        val game = host.supportFragmentManager.findFragmentById(GAME_CONTAINER) as RouletteFragment
        waitUntil { game.tryButton?.isEnabled == true }
        game.tryButton!!.performClick()
        tapAd(mobiWithPage(host.supportFragmentManager), "intent://item/42#Intent;scheme=shop;package=com.example.shop")
        closeAdError(host.supportFragmentManager)
        // a plain page opens in the browser; coming back at once is too short for the reward, and the user is told so
        game.tryButton!!.performClick()
        tapAd(mobiWithPage(host.supportFragmentManager), "https://shop.example/item/42")
        // Pausing and resuming the host at once stands for leaving for the browser and coming
        // straight back, which is too short a visit; the toast must then carry
        // R.string.callenia_event_mobiwith_advertise_time.
        hostController.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(host.getString(R.string.callenia_event_mobiwith_advertise_time), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun gameFragmentBlackUserDialogMailsOnQnaAndClosesTheGameOnClose() {
        start("black-game-member")
        host.setContentView(FrameLayout(host).apply { id = GAME_CONTAINER })
        openHome()
        waitUntil { Repository.sdkInfo != null }
        Point4u.startGameLotteryFragment(host, GAME_CONTAINER, gameListener)
        shadowOf(Looper.getMainLooper()).idle()
        val game = host.supportFragmentManager.findFragmentById(GAME_CONTAINER) as LotteryFragment
        // Returns the first CommonDialog with a view, or null when none is shown, so it can be
        // polled for both showing and closing.
        val dialog = { host.supportFragmentManager.fragments.filterIsInstance<CommonDialog>().firstOrNull { it.view != null } }
        game.showBlackUserDialog("abuse detected")
        waitUntil { dialog() != null }
        dialog()!!.requireView().findViewById<View>(R.id.callenia_btn_dialog_right)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Intent.ACTION_SEND, shadowOf(host).nextStartedActivity!!.action)
        // Mailing support must leave the game in place: the same fragment instance is still in the
        // container.
        assertTrue(host.supportFragmentManager.findFragmentById(GAME_CONTAINER) === game)
        waitUntil { dialog() == null }
        game.showBlackUserDialog("abuse detected")
        waitUntil { dialog() != null }
        // nextStartedActivity removes one recorded intent per call, so this loop empties the
        // queue; the final assertion then sees only what the close button starts.
        while (shadowOf(host).nextStartedActivity != null) Unit
        dialog()!!.requireView().findViewById<View>(R.id.callenia_btn_dialog_left)!!.performClick()
        // The left button must take the game out of the container and dismiss the dialog, without
        // starting any activity.
        waitUntil { host.supportFragmentManager.findFragmentById(GAME_CONTAINER) == null && dialog() == null }
        assertEquals(null, shadowOf(host).nextStartedActivity)
    }

    @Test
    fun aRecreatedGameScreenKeepsTheGameTheSystemRestored() {
        start("recreate-member")
        openHome()
        Point4u.startGameRouletteActivity(host, gameListener)
        val intent = shadowOf(host).nextStartedActivity
        val state = Bundle()
        // The first screen saves its state into state, then goes through pause, stop and destroy
        // as the system does before recreating it.
        Robolectric.buildActivity(CalleNiaActivity::class.java, intent).setup().saveInstanceState(state).pause().stop().destroy()
        // a rotation: the new screen gets the saved state, and no game screen is made anew over the restored one
        val again = Robolectric.buildActivity(CalleNiaActivity::class.java, intent)
        val madeAnew = mutableListOf<Fragment>()
        // Registered before setup so every fragment created during the restore is observed; a
        // fragment created with a null savedInstanceState was made fresh rather than restored. The
        // false flag limits this to the screen's top-level fragments.
        again.get().supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) { if (savedInstanceState == null) madeAnew += f }
        }, false)
        again.setup(state)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(again.get().supportFragmentManager.findFragmentById(R.id.callenia_container) is EventRouletteFragment)
        // The restored container must hold an EventRouletteFragment, and none may have been
        // created fresh on top of it.
        assertEquals(listOf<Fragment>(), madeAnew.filterIsInstance<EventRouletteFragment>())
    }

    @Test
    fun goingToTheChartAndBackLeavesNoLayoutListenerOnTheWindow() {
        start("layout-member")
        val screen = openHome().get()
        val observer = screen.window.decorView.viewTreeObserver
        // Reads ViewTreeObserver's private listener list by reflection; the field is null until a
        // listener is first added, and that case counts as 0.
        val field = ViewTreeObserver::class.java.getDeclaredField("mOnGlobalLayoutListeners").apply { isAccessible = true }
        // size is called reflectively because the list's class is not accessible from here.
        val listeners = { field.get(observer)?.let { it.javaClass.getDeclaredMethod("size").apply { isAccessible = true }.invoke(it) as Int } ?: 0 }
        val container = { screen.supportFragmentManager.findFragmentById(R.id.callenia_container) }
        fun chartAndBack() {
            screen.findViewById<View>(R.id.callenia_bg_chart)!!.performClick()
            waitUntil { container() !is HomeFragment && container()?.view != null }
            screen.onBackPressed()
            waitUntil { container() is HomeFragment && container()?.view != null }
        }
        // The first round may add listeners that stay legitimately, so its count is taken as the
        // baseline; three more rounds must leave it unchanged, whereas one leaked listener per
        // round would turn a baseline of 2 into 5.
        chartAndBack()
        val settled = listeners()
        repeat(3) { chartAndBack() }
        assertEquals(settled, listeners())
    }

    @Test
    fun contentListTellsBannerAdRowsApartAndMatchesAnUnknownRowOnlyToItself() {
        // This test needs no server and no home screen, only a themed activity to build the banner
        // items with.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).also { it.get().setTheme(R.style.CalleNiaTheme) }.setup().get()
        // The HomeFragment is never attached; it only backs the callbacks object the adapter
        // requires.
        val adapter = EventListAdapter(BannerListCallbacks(HomeFragment()), null, arrayListOf())
        adapter.submitList(listOf(AdPopcornBannerType(activity, "banner-a", "D0000289"), AdPopcornBannerType(activity, "banner-b", "D0000292")))
        // Two banner items built with different names and codes must get different item ids, so
        // the list treats them as separate rows.
        assertNotEquals(adapter.getItemId(0), adapter.getItemId(1))
        val unknown = Any()
        // For a type the diff callback does not know, items are the same only when they are one
        // and the same object.
        assertFalse(AdapterDiffCallback().areItemsTheSame(unknown, BenefitData()))
        assertTrue(AdapterDiffCallback().areItemsTheSame(unknown, unknown))
    }

    companion object {
        /**
         * View id for the FrameLayout that the game fragment tests set as the host's content.
         */
        private const val GAME_CONTAINER = 0x4243
    }
}
