/*
 * A test screen for step views and animations. Start and stop buttons set the animating flag and
 * call updateAnimations. That method finds its views and loads its animations only once, then
 * starts or clears every animation to match the flag. onViewCreated also fills a section layout
 * with eleven dummy StepTargetView rows that report back through HomeDataCallback.
 */
package com.callenia.pointcu.ui

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import com.callenia.pointcu.R
import com.callenia.pointcu.data.model.home.MissionSchedule
import com.callenia.pointcu.ui.base.CalleNiaBaseFragment
import com.callenia.pointcu.ui.home.HomeDataCallback
import com.callenia.pointcu.ui.home.StepTargetView
import com.callenia.pointcu.util.AdLog

/**
 * Screen shown when CalleNiaActivity gets "test" = true. It lays out dummy mission steps and toggles
 * the slide and bear animations.
 */
class CalleNiaTestFragment: CalleNiaBaseFragment(R.layout.callenia_fragment_test), HomeDataCallback {
    private var testLayout1: ConstraintLayout? = null
    private var testLayout2: ConstraintLayout? = null
    private var testLayout3: ConstraintLayout? = null
    private var sectionLayout: LinearLayoutCompat? = null

    private var startButton : AppCompatButton? = null
    private var stopButton : AppCompatButton? = null

    /**
     * The list is replaced with a new empty one in each onViewCreated, so rows from an earlier
     * view are not reused.
     */
    private var missionViews: MutableList<StepTargetView> = mutableListOf()

    private var slideAnimation1: Animation? = null
    private var slideAnimation2: Animation? = null
    private var slideAnimation3: Animation? = null

    private var bearView : AppCompatImageView? = null
    private var bearAnimation: AnimationDrawable? = null

    /**
     * Starts true, so the updateAnimations call at the end of onViewCreated runs the animations
     * right away.
     */
    private var animating: Boolean = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // rootView comes from CalleNiaBaseFragment; if it is null the buttons stay null and no
        // click handler is set.
        startButton = rootView?.findViewById(R.id.callenia_test_btn_anim_start)
        stopButton = rootView?.findViewById(R.id.callenia_test_btn_anim_stop)

        startButton?.setOnClickListener {
            animating = true
            updateAnimations()
        }

        stopButton?.setOnClickListener {
            animating = false
            updateAnimations()
        }

        // 더미 MissionSchedule 생성
        val dummyMissions = mutableListOf<MissionSchedule>()
        // The range 0..10 includes both ends: 11 missions with targetStep 0, 1000, …, 10000, all
        // with id 0.
        for (i in 0..10) {
            dummyMissions.add(
                MissionSchedule(
                    targetStep = i * 1000,
                    id = 0
                )
            )
        }

        missionViews = mutableListOf()
        sectionLayout = rootView?.findViewById(R.id.callenia_bg_section)

        for (i in dummyMissions.indices) {
            // With no hostCallback no row is built or added, so missionViews stays empty.
            hostCallback?.let { host ->
                missionViews.add(
                    StepTargetView(host).apply {
                        setMission(dummyMissions[i])

                        // The first row (i = 0) gets the left thumb, the last (i = 10) the right
                        // one, and rows 1 to 9 the center one.
                        if( i == 0 ){
                            showThumbLeft()
                        }else if( i == dummyMissions.size - 1){
                            showThumbRight()
                        }else{
                            showThumbCenter()
                        }

                        // Registers this fragment as the row's HomeDataCallback; onDataLoaded only
                        // logs the mission it receives.
                        setListener(this@CalleNiaTestFragment)
                    }
                )

                // missionViews[i] is the view added just above, because adding and reading happen
                // in the same let for each index.
                sectionLayout?.addView(missionViews[i])
            }
        }

        // The first call, made while animating is still true, starts every animation.
        updateAnimations()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onDataLoaded(mission: MissionSchedule) {
        AdLog.logDebug(logTag, "onClickMission mission : $mission")
    }

    private fun updateAnimations(){
        // Each lookup repeats on every call until it finds a view, and the result is then cached.
        if(testLayout1 == null ) testLayout1 = rootView?.findViewById(R.id.callenia_iv_test_1)
        if(testLayout2 == null ) testLayout2 = rootView?.findViewById(R.id.callenia_iv_test_2)
        if(testLayout3 == null ) testLayout3 = rootView?.findViewById(R.id.callenia_iv_test_3)

        // Each slide animation loads once and is reused; LinearInterpolator keeps its speed even.
        if(slideAnimation1 == null ) {
            slideAnimation1 =  AnimationUtils.loadAnimation(hostContext, R.anim.callenia_anim_slide_left_1st)
            slideAnimation1?.interpolator = LinearInterpolator()
        }

        if(slideAnimation2 == null ){
            slideAnimation2 =  AnimationUtils.loadAnimation(hostContext, R.anim.callenia_anim_slide_left_2nd)
            slideAnimation2?.interpolator = LinearInterpolator()
        }

        if(slideAnimation3 == null ){
            slideAnimation3 =  AnimationUtils.loadAnimation(hostContext, R.anim.callenia_anim_slide_left_3rd)
            slideAnimation3?.interpolator = LinearInterpolator()
        }

        // startAnimation begins each slide from its start again, so pressing start twice restarts
        // the slides.
        if( animating ){
            testLayout1?.startAnimation(slideAnimation1)
            testLayout2?.startAnimation(slideAnimation2)
            testLayout3?.startAnimation(slideAnimation3)
        }else{
            // clearAnimation drops the slide transform, returning the layouts to their laid-out
            // positions.
            testLayout1?.clearAnimation()
            testLayout2?.clearAnimation()
            testLayout3?.clearAnimation()
        }

        // The bear's frame animation is set as its background once, when the view is first found.
        if(bearView == null ) {
            bearView = rootView?.findViewById(R.id.callenia_test_bear)
            bearView?.setBackgroundResource(R.drawable.callenia_anim_bear_x3)
        }

        if(bearAnimation == null ) {
            // Takes the drawable set as the background just above.
            bearAnimation = bearView?.background as AnimationDrawable
        }

        if( animating ){
            // Stopping an AnimationDrawable holds the frame that was showing, and start resumes
            // the frame cycle.
            bearAnimation?.start()
        }else{
            bearAnimation?.stop()
        }
    }
}
