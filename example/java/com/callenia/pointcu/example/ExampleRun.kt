/*
 * A Robolectric test starts a local StubServer from example.data, then builds ExampleHostActivity
 * with intent extras copied from the example.* properties. It runs each action in turn, and after
 * every step it lets pending work run with settle and reports the top screen with show. The
 * activities list is shared: settle appends the activities that are started and removes finished
 * ones, and find and show treat its last entry as the screen on top. The looper is paused, so
 * main-thread tasks run only when settle idles it.
 */
package com.callenia.pointcu.example

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer
import java.io.File
import java.nio.file.Paths

/**
 * Runs the example host under Robolectric against the stand-ins. Inputs are system properties
 * (README): example.member, example.birth or example.age, example.gender, and example.actions, a
 * comma-separated list of `Point4u` calls, `click:<view id name>` and `scratch:<view id name>` on the
 * screen that is open.
 * After each action it prints the screen (activity, fragments, visible texts) and saves a PNG in
 * target/example/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
@LooperMode(LooperMode.Mode.PAUSED)
class ExampleRun {
    /**
     * This list is ordered by start time, and its last element is the top screen.
     */
    private val activities = ArrayList<Activity>()
    /**
     * The directory comes from example.out and is created when the test class is constructed.
     * mkdirs does nothing if it already exists.
     */
    private val out = File(System.getProperty("example.out", "target/example")).apply { mkdirs() }

    @Test
    fun run() {
        // The server is started before the host is built, so requests made during initialisation
        // can reach it.
        val server = StubServer.start(Paths.get(System.getProperty("example.data", "stubs/server/data.json")))
        try {
            val intent = Intent(RuntimeEnvironment.getApplication(), ExampleHostActivity::class.java)
            // Only properties that are set become extras, so the host reads any missing one as
            // null.
            for (key in listOf("member", "birth", "age", "gender")) {
                System.getProperty("example.$key")?.let { intent.putExtra(key, it) }
            }
            // setup drives the host through create, start and resume.
            val host = Robolectric.buildActivity(ExampleHostActivity::class.java, intent).setup().get()
            activities.add(host)
            // Settling first lets initialisation finish before screen 00 is printed.
            settle()
            show(0, "initialize")
            // Empty entries are dropped. For example, " roulette, ,click:btn" yields ["roulette",
            // "click:btn"], and an unset property yields no actions.
            System.getProperty("example.actions", "").split(",").map { it.trim() }.filter { it.isNotEmpty() }
                .forEachIndexed { i, action ->
                    try {
                        when {
                            action.startsWith("click:") -> find(action.removePrefix("click:")).performClick()
                            action.startsWith("scratch:") -> scratch(find(action.removePrefix("scratch:")))
                            else -> host.call(action)
                        }
                    } catch (e: Exception) {
                        // A failing action is only printed. settle and show still run, and the
                        // following actions go ahead.
                        println("action $action threw ${e.javaClass.simpleName}: ${e.message}")
                    }
                    settle()
                    // Numbering starts at 1 because step 0 is the initialise screen.
                    show(i + 1, action)
                }
        } finally {
            // The server is stopped even when building the host or an action throws.
            server.stop()
        }
    }

    /** Lets the main looper and the library's background work run, and starts the activities it asks for. */
    private fun settle() {
        // Twenty rounds with a 100 ms sleep give background work about two seconds. Each round
        // idles the main looper and builds at most one newly started activity.
        repeat(20) {
            ShadowLooper.idleMainLooper()
            // Reading nextStartedActivity takes that intent off the queue, so each start is built
            // once.
            val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            if (started?.component != null) {
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(started.component!!.className) as Class<Activity>
                activities.add(Robolectric.buildActivity(type, started).setup().get())
            }
            Thread.sleep(100)
        }
        // Finishing or destroyed activities are removed, so last() refers to a screen that is
        // still live.
        activities.removeAll { it.isFinishing || it.isDestroyed }
    }

    private fun find(idName: String): View {
        // This throws NoSuchElementException if no activity is left.
        val top = activities.last()
        val id = top.resources.getIdentifier(idName, "id", top.packageName)
        // An open dialog is searched first, so a view there takes priority over one with the same
        // id behind it.
        return openDialog()?.findViewById<View>(id) ?: top.findViewById<View>(id)
            ?: throw IllegalArgumentException("no view $idName on ${top.javaClass.simpleName}")
    }

    /** Drags a finger across [view] row by row, from its window's root, as a user scratches it. */
    private fun scratch(view: View) {
        // The events use window coordinates, offset by the view's position, because they are sent
        // to the root view.
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val down = SystemClock.uptimeMillis()
        fun touch(action: Int, x: Float, y: Float) =
            MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at[0] + x, at[1] + y, 0)
                .also { view.rootView.dispatchTouchEvent(it) }.recycle()
        touch(MotionEvent.ACTION_DOWN, 0f, 0f)
        // This covers an 11 by 11 grid. For a width of 300, x takes the values 0, 30, …, 300, row
        // by row from top to bottom.
        for (row in 0..10) for (col in 0..10) touch(MotionEvent.ACTION_MOVE, view.width * col / 10f, view.height * row / 10f)
        touch(MotionEvent.ACTION_UP, view.width.toFloat(), view.height.toFloat())
    }

    private fun openDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    private fun show(step: Int, action: String) {
        val top = activities.last()
        // A non-fragment activity gives an empty list, and only added fragments are named.
        val fragments = (top as? FragmentActivity)?.supportFragmentManager?.fragments.orEmpty()
            .filter { it.isAdded }.map { it.javaClass.simpleName }
        println("== after $action: ${top.javaClass.simpleName} $fragments")
        // For example, step 3 with "click:btn_ok" gives "03-click_btn_ok".
        val name = "%02d-%s".format(step, action.replace(Regex("[^A-Za-z0-9_-]"), "_"))
        print(top.window.decorView, name)
        openDialog()?.window?.decorView?.let {
            println("   dialog:")
            print(it, "$name-dialog")
        }
    }

    /** Prints the visible texts under [root] and saves it as a PNG. */
    private fun print(root: View, name: String) {
        val texts = ArrayList<String>()
        collectTexts(root, texts)
        texts.forEach { println("   | $it") }
        // A root that has not been laid out still prints its texts but saves no image.
        if (root.width > 0 && root.height > 0) {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val file = File(out, "$name.png")
            // PNG is lossless, so the quality value has no effect. use closes the stream.
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("   saved ${file.path}")
        }
    }

    private fun collectTexts(view: View, texts: MutableList<String>) {
        // isShown is false if the view or any ancestor is hidden, so the whole subtree is skipped.
        if (!view.isShown) return
        // Newlines are flattened so that each text prints on one line.
        if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString().replace("\n", " "))
        if (view is ViewGroup) for (i in 0 until view.childCount) collectTexts(view.getChildAt(i), texts)
    }
}
