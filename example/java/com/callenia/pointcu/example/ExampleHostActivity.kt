/*
 * The activity registers itself as the finish, game and ad listener on every library call it
 * makes, so each callback becomes one line on standard output in the order the callbacks arrive.
 * onCreate must run before call: it sets the theme, installs the container view and initialises
 * the library from the intent. call then runs one action by name.
 */
package com.callenia.pointcu.example

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.callenia.pointcu.Point4UConfig
import com.callenia.pointcu.Point4u
import com.callenia.pointcu.Point4uAd
import com.callenia.pointcu.Point4uGender

/**
 * A short example host app: it builds the config from its inputs (extras "member", "birth", "age",
 * "gender"), initialises the library, makes the `Point4u` calls it is asked for and prints each
 * listener callback. It holds one container for the fragment forms of the games.
 */
class ExampleHostActivity : AppCompatActivity(), Point4u.OnPoint4UFinishListener,
    Point4u.OnPoint4UGameListener, Point4u.OnPoint4UAdListener {

    /**
     * The id is generated once per activity instance. It is given both to the FrameLayout and to
     * the fragment starts, so those fragments are placed inside the content view.
     */
    val containerId = View.generateViewId()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate and setContentView so that it applies to the
        // window and to the container.
        setTheme(com.callenia.pointcu.R.style.CalleNiaTheme)
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = containerId })

        // A missing "member" extra becomes an empty string, so a member id is always set, while
        // the other three extras are optional.
        val builder = Point4UConfig.Builder(this).setMemberId(intent.getStringExtra("member") ?: "")
        intent.getStringExtra("birth")?.let { builder.setBirth(it) }
        // A non-numeric "age" value such as "ten" makes toInt throw NumberFormatException out of
        // onCreate.
        intent.getStringExtra("age")?.let { builder.setAge(it.toInt()) }
        intent.getStringExtra("gender")?.let { builder.setGender(Point4uGender.parse(it)) }
        // This runs on every onCreate, so a recreated activity initialises the library again with
        // the same extras.
        Point4u.initialize(builder.build())
    }

    /** One `Point4u` call by its name on the command line. */
    fun call(action: String) {
        // An unknown name throws IllegalArgumentException. "steps" and "registered" print a
        // result, and "clear" prints only after clearUserData returns.
        when (action) {
            "start" -> Point4u.startPointCU(this, this)
            "roulette" -> Point4u.startGameRouletteActivity(this, this)
            "lottery" -> Point4u.startGameLotteryActivity(this, this)
            "roulette-fragment" -> Point4u.startGameRouletteFragment(this, containerId, this)
            "lottery-fragment" -> Point4u.startGameLotteryFragment(this, containerId, this)
            "ad" -> Point4u.startPoint4uAdvertise(this, Point4uAd.P4U_AD_EAT, this)
            "steps" -> println("getStepCount: ${Point4u.getStepCount(this)}")
            "registered" -> println("isRegistered: ${Point4u.isRegistered(this)}")
            "clear" -> Point4u.clearUserData(this).also { println("clearUserData: done") }
            else -> throw IllegalArgumentException("unknown action $action")
        }
    }

    override fun onMoveInventory() = println("callback onMoveInventory")
    override fun onGameLoadFail(errorCode: Int, errorMessage: String) = println("callback onGameLoadFail $errorCode $errorMessage")
    override fun onGameComplete(winPoint: Int) = println("callback onGameComplete $winPoint")
    override fun onGameClose() = println("callback onGameClose")
    /**
     * A null ad type prints as "null" in these ad callbacks.
     */
    override fun onPoint4uAdShow(type: Point4uAd?) = println("callback onPoint4uAdShow $type")
    override fun onPoint4uAdFail(type: Point4uAd?) = println("callback onPoint4uAdFail $type")
    override fun onPoint4uAdClose(type: Point4uAd?) = println("callback onPoint4uAdClose $type")
    override fun onPoint4uAdEarned(type: Point4uAd?) = println("callback onPoint4uAdEarned $type")
    override fun onPoint4uAdClick(type: Point4uAd?) = println("callback onPoint4uAdClick $type")
}
