/*
 * A chart bar item that inflates its own layout and shows one statistic as a formatted step count,
 * a month.day label and a bar. bindStep fills the views and grows the bar toward the given height,
 * and setBarEnable switches the enabled state of all three views together.
 */
package com.callenia.pointcu.ui.info

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.callenia.pointcu.R
import com.callenia.pointcu.data.model.info.Statistic
import com.callenia.pointcu.ui.widget.BarAnimator
import com.callenia.pointcu.util.AdUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 기록 차트 아이템
 * @property TAG String
 * @property stepsView AppCompatTextView?
 * @property barView View?
 * @property dayView AppCompatTextView?
 * @constructor
 */
class StepChartView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(
    context, attrs, defStyleAttr
) {

    val TAG = "StepChartView"

    val stepsView: AppCompatTextView?
    val barView: View?
    val dayView: AppCompatTextView?

    init {
        LayoutInflater.from(context).inflate(R.layout.callenia_list_item_chart_bar, this, true)
        stepsView = findViewById(R.id.callenia_tv_chart_steps)
        barView = findViewById(R.id.callenia_v_chart_bar)
        dayView = findViewById(R.id.callenia_tv_chart_day)
    }

    fun bindStep(data: Statistic, maxHeight: Int) {
        stepsView?.text = AdUtils.formatNumber(data.step)
        // The label uses the default locale, so March 5 becomes 03.05, and any formatting failure
        // leaves it empty.
        dayView?.text = try {
            SimpleDateFormat("MM.dd", Locale.getDefault()).format(Date(data.date))
        } catch (e: Exception) {
            ""
        }

        // A zero maximum sets the bar height to 1 pixel directly instead of animating.
        if (maxHeight == 0) {
            barView?.let { bar ->
                if (bar.layoutParams != null) {
                    bar.layoutParams.height = 1
                }
            }
        } else {
            // Animates from the bar's current layout height to maxHeight; barView and its layout
            // params must exist, or this throws.
            BarAnimator.animate(barView!!, barView!!.layoutParams!!.height, maxHeight)
        }
    }

    fun setBarEnable(enable: Boolean) {
        barView?.let { it -> it.isEnabled = enable }
        dayView?.let { it -> it.isEnabled = enable }
        stepsView?.let { it -> it.isEnabled = enable }
    }
}
