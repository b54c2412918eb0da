/*
 * A compound view for one mission schedule, showing a title, three thumbnails, and either a
 * completion mark or a confirm button. Callers supply the mission through setMission and a
 * callback through setListener, and pressing the confirm button passes the current mission to that
 * callback. The thumbnails keep their layout visibility until a showThumb method reveals each one.
 */
package com.callenia.pointcu.ui.home

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import com.callenia.pointcu.R
import com.callenia.pointcu.data.model.home.MissionSchedule
import com.callenia.pointcu.util.AdLog

/**
 * Inflates callenia_view_step_section into this view so bindViews can find its children by id. Any id
 * missing from the layout leaves its field null, and every later access is null-safe.
 */
internal class StepTargetView(context: Context) : ConstraintLayout(context, null, 0) {
    val TAG: String = StepTargetView::class.java.simpleName

    var ivThumbLeft: AppCompatImageView? = null
    var ivThumbCenter: AppCompatImageView? = null
    var ivThumbRight: AppCompatImageView? = null
    var tvTitle: AppCompatTextView? = null
    var bgBtnConfirm: LinearLayoutCompat? = null
    var ivComplete: AppCompatImageView? = null
    var ivPointImage: AppCompatImageView? = null
    var tvPointText: AppCompatTextView? = null

    /**
     * Holds the last mission given to setMission; the confirm click reads it and does nothing
     * while it is null.
     */
    var schedule: MissionSchedule? = null
    var viewListener: HomeDataCallback? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.callenia_view_step_section, this, true)
        bindViews()
    }

    fun setListener(listener: HomeDataCallback) {
        viewListener = listener
    }

    fun showThumbLeft() {
        ivThumbLeft?.visibility = VISIBLE
    }

    fun showThumbCenter() {
        ivThumbCenter?.visibility = VISIBLE
    }

    fun showThumbRight() {
        ivThumbRight?.visibility = VISIBLE
    }

    /**
     * Stores the mission first so a later confirm click reports this one, then fills the title and
     * the complete or pending state.
     */
    fun setMission(mission: MissionSchedule) {
        AdLog.logDebug(TAG, "StepTargetView setMission() : $mission")
        schedule = mission
        tvTitle?.text = mission.displayText

        // The complete branch changes only visibility, so enabled flags, texts and images left by
        // an earlier pending mission stay as they were.
        if (mission.isComplete) {
            ivComplete?.visibility = VISIBLE
            bgBtnConfirm?.visibility = GONE
        } else {
            ivComplete?.visibility = GONE
            bgBtnConfirm?.visibility = VISIBLE
            // For a pending mission, isIssued drives the enabled state of the button, label, image
            // and thumbnails, so an unissued one shows everything disabled with a normal-weight
            // label.
            bgBtnConfirm?.isEnabled = mission.isIssued
            tvPointText?.isEnabled = mission.isIssued

            // Only the exact value "Y" selects the lottery image and label; any other value
            // selects the point variant.
            if (mission.advertiseYn == "Y") {
                ivPointImage?.setImageResource(R.drawable.callenia_selector_cu_step_target_lottery)
                tvPointText?.text = context.getString(R.string.callenia_text_lottery)
            } else {
                ivPointImage?.setImageResource(R.drawable.callenia_selector_cu_step_target_point)
                tvPointText?.text = context.getString(R.string.callenia_text_point)
            }

            tvPointText?.setTypeface(null, if (mission.isIssued) Typeface.BOLD else Typeface.NORMAL)
            ivPointImage?.isEnabled = mission.isIssued
            ivThumbLeft?.isEnabled = mission.isIssued
            ivThumbCenter?.isEnabled = mission.isIssued
            ivThumbRight?.isEnabled = mission.isIssued
        }
    }

    /**
     * Called from init right after inflation; calling it again finds the same views and replaces
     * the click listener.
     */
    fun bindViews() {
        ivThumbLeft = findViewById(R.id.callenia_iv_section_thumb_left)
        ivThumbCenter = findViewById(R.id.callenia_iv_section_thumb_center)
        ivThumbRight = findViewById(R.id.callenia_iv_section_thumb_right)
        tvTitle = findViewById(R.id.callenia_tv_section_title)
        bgBtnConfirm = findViewById(R.id.callenia_bg_section_confirm)
        bgBtnConfirm?.setOnClickListener { v ->
            val currentSchedule = schedule
            val listener = viewListener
            if (currentSchedule != null && listener != null) {
                listener.onDataLoaded(currentSchedule)
            }
        }
        ivComplete = findViewById(R.id.callenia_iv_target_complete)
        ivPointImage = findViewById(R.id.callenia_iv_target_image)
        tvPointText = findViewById(R.id.callenia_tv_target_text)
    }
}
