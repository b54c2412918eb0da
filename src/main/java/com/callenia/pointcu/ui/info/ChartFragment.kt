/*
 * Shows a seven-bar chart of daily step counts for one of three weeks, chosen with three buttons,
 * along with that week's average. onViewCreated binds the views and, if no list is held yet,
 * requests data from 20 periods before yesterday up to yesterday. onStepListLoaded stores the
 * loaded list and calls refreshChart. refreshChart copies the chosen week out of the 21-entry list
 * into stepData and binds each entry to its bar in stepBars. The click handlers change period,
 * restyle the buttons and redraw; a list that is already held is redrawn when the view is
 * recreated, without a new request.
 */
package com.callenia.pointcu.ui.info

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.callenia.pointcu.R
import com.callenia.pointcu.data.model.info.Statistic
import com.callenia.pointcu.data.model.info.StatisticPeriod
import com.callenia.pointcu.ui.base.CalleNiaBaseFragment
import com.callenia.pointcu.util.AdLog
import com.callenia.pointcu.util.AdUtils
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class ChartFragment : CalleNiaBaseFragment(R.layout.callenia_fragment_chart) {

    /**
     * 차트 위젯들
     */
    private val statisticPeriod = StatisticPeriod.STATISTIC_PERIOD_DATE
    /**
     * Selected week. It starts at THIS_WEEK, so the first draw shows the last seven entries, and
     * the this-week handler does nothing until another week has been picked.
     */
    private var period = ChartPeriod.THIS_WEEK
    private var messageText: AppCompatTextView? = null
    private var averageStepText: AppCompatTextView? = null
    private var before2WeekButton: AppCompatButton? = null
    private var before1WeekButton: AppCompatButton? = null
    private var thisWeekButton: AppCompatButton? = null
    /**
     * Whole loaded series, oldest first. refreshChart draws only when it holds exactly 21 entries.
     */
    private var stepList: List<Statistic>? = null
    /**
     * Bar views, filled by bindViews from callenia_chart_bar_0 to callenia_chart_bar_6; index 6 is
     * the newest day of the shown week.
     */
    private val stepBars = arrayOfNulls<StepChartView>(7)
    /**
     * The seven entries of the shown week, rewritten by every refreshChart that passes its size
     * check; bar i draws stepData[i].
     */
    private val stepData = arrayOfNulls<Statistic>(7)

    companion object {
        @JvmField
        var counter = 0
    }

    fun getStatisticPeriod(): StatisticPeriod {
        return statisticPeriod
    }

    /**
     * Entry point for a loaded list: logs its maximum, stores it and redraws. A null list throws
     * inside calcMaxValue before anything is stored.
     */
    fun onStepListLoaded(stepList: List<Statistic>?) {
        calcMaxValue(stepList)
        setStepList(stepList)
        refreshChart()
    }

    fun setStepList(stepList: List<Statistic>?) {
        this.stepList = stepList
    }

    fun refreshChart() {
        // Buttons are enabled before the size check, so even a list that cannot be drawn makes
        // them clickable. Until the first refreshChart they stay disabled, as bindViews left them.
        before2WeekButton?.isEnabled = true
        before1WeekButton?.isEnabled = true
        thisWeekButton?.isEnabled = true

        val stepList = this.stepList
        val size = stepList?.count() ?: 0
        // Any size other than 21 leaves the bars, stepData and the average text as they were.
        if (stepList == null || stepList.isEmpty() || size != 21) return

        /**
         * stepList의 마지막 7개가 이번 주, 그 앞 7개가 1주 전, 그 앞 7개가 2주 전
         */
        when (period) {
            ChartPeriod.THIS_WEEK -> {
                // Fills from the newest day backwards: for THIS_WEEK, i = 6 reads index 20 and i =
                // 0 reads index 14.
                for (i in 6 downTo 0) {
                    stepData[i] = stepList[size - 1 - (6 - i)]
                }
            }
            ChartPeriod.BEFORE_1_WEEK -> {
                // The same window shifted back seven: i = 6 reads index 13 and i = 0 reads index
                // 7.
                for (i in 6 downTo 0) {
                    stepData[i] = stepList[size - 1 - 7 - (6 - i)]
                }
            }
            ChartPeriod.BEFORE_2_WEEK -> {
                // Shifted back fourteen, so indices 0 to 6 map straight onto i = 0 to 6.
                for (i in 6 downTo 0) {
                    stepData[i] = stepList[size - 1 - 14 - (6 - i)]
                }
            }
        }

        // All seven slots are non-null here because the loop above filled every index. The week's
        // largest count sets the scale for all bars.
        val max = stepData.maxByOrNull { st -> st!!.step }!!.step
        val maxH = resources.getDimensionPixelSize(R.dimen.callenia_chart_item_max_height)
        for (i in 0 until 7) {
            val step = stepData[i]!!
            // Scales linearly to maxH, multiplying before dividing to keep integer precision: with
            // max 10000, maxH 200 and 5000 steps, h = 5000 * 200 / 10000 = 100. A zero day gets 0
            // without dividing, which also covers a week where every day is 0 and max is 0.
            val h = if (step.step == 0) 0 else step.step * maxH / max
            AdLog.logDebug(logTag, "setChartHeight max : $maxH, height : $h, step : ${step.step}" )
            stepBars[i]!!.bindStep(step, h)
            // Every bar is drawn disabled first; only the newest bar of the current week is
            // enabled again below.
            stepBars[i]!!.setBarEnable(false)
        }

        if (period == ChartPeriod.THIS_WEEK) stepBars[6]!!.setBarEnable(true)

        var sum = 0
        for (step in stepData) {
            sum += step!!.step
        }
        // Integer average over seven days, truncated: a sum of 70005 gives 10000.
        val avg = sum / 7
        averageStepText?.text = AdUtils.formatNumber(avg) + getString(R.string.callenia_text_step)
    }

    private fun calcMaxValue(stepList: List<Statistic>?) {
        // Logs the entry with the largest step count; nothing is stored. Throws on a null list.
        val max = stepList!!.maxByOrNull { it.step }
        AdLog.logDebug(logTag, "calcMaxValue max : $max" )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setActionBarTitle(getString(R.string.callenia_text_chart))
        setHeaderVisible(false)

        bindViews()

        val cal = Calendar.getInstance()
        // A list that is already held, as when the view is recreated, is redrawn directly instead
        // of being requested again.
        if (stepList == null || stepList!!.isEmpty()) {
            // The range ends yesterday, not today.
            cal.add(Calendar.DATE, -1)
            val toDate = SimpleDateFormat("yyyy-MM-dd").format(Date(cal.timeInMillis)) // 어제
            // Steps back 20 units of the period's calendar field from yesterday. For a per-day
            // field this spans 21 days inclusive, matching the 21 entries refreshChart requires.
            cal.set(statisticPeriod.calendarField, cal.get(statisticPeriod.calendarField) - 20)
            val fromDate = SimpleDateFormat("yyyy-MM-dd").format(Date(cal.timeInMillis))
            lifecycleScope.launch { requestChartStepData(this@ChartFragment, fromDate, toDate) }
        } else {
            refreshChart()
        }
    }

    /**
     * [View] Window의 [View] 요소 바인딩
     */
    private fun bindViews() {
        // AppCompatTextView
        messageText = rootView?.findViewById(R.id.callenia_tv_chart_message_1)
        averageStepText = rootView?.findViewById(R.id.callenia_tv_chart_message_2)

        // AppCompatButtion
        before2WeekButton = rootView?.findViewById(R.id.callenia_btn_before_2_week)
        before1WeekButton = rootView?.findViewById(R.id.callenia_btn_before_1_week)
        thisWeekButton = rootView?.findViewById(R.id.callenia_btn_before_this_week)

        // 버튼 Enable, Disable, Click listener..
        before2WeekButton?.isEnabled = false
        before1WeekButton?.isEnabled = false
        thisWeekButton?.isEnabled = false
        try {
            before2WeekButton?.setOnClickListener { onBefore2WeekClick(this, it) }
            before1WeekButton?.setOnClickListener { onBefore1WeekClick(this, it) }
            thisWeekButton?.setOnClickListener { onThisWeekClick(this, it) }
        } catch (e: Exception) {}

        // BarChart
        for (i in stepBars.indices) {
            // Maps each slot to its own bar view by index.
            val stepBar: StepChartView? = when (i) {
                0 -> { rootView?.findViewById(R.id.callenia_chart_bar_0) }
                1 -> { rootView?.findViewById(R.id.callenia_chart_bar_1) }
                2 -> { rootView?.findViewById(R.id.callenia_chart_bar_2) }
                3 -> { rootView?.findViewById(R.id.callenia_chart_bar_3) }
                4 -> { rootView?.findViewById(R.id.callenia_chart_bar_4) }
                5 -> { rootView?.findViewById(R.id.callenia_chart_bar_5) }
                6 -> { rootView?.findViewById(R.id.callenia_chart_bar_6) }
                else -> { rootView?.findViewById(R.id.callenia_chart_bar_6) }
            }
            stepBars[i] = stepBar
        }

        // ConstraintLayout
        rootView?.findViewById<ConstraintLayout>(R.id.callenia_bg_move_faq)?.let {
            it.setOnClickListener { onFaqClick(this, it) }
        }

    }

    /**
     * @see callenia_btn_before_2_week
     */
    private fun onBefore2WeekClick(chart: ChartFragment, view: View) {
        // Clicking the week that is already selected does nothing, so no restyle or redraw
        // repeats. Here chart is this same fragment, because bindViews passes this.
        if (chart.period != ChartPeriod.BEFORE_2_WEEK) {
            chart.period = ChartPeriod.BEFORE_2_WEEK
            chart.before2WeekButton?.setBackgroundResource(R.drawable.callenia_bg_chart_week_select)
            chart.before2WeekButton?.setTextColor(ContextCompat.getColor(this.hostCallback!!, R.color.callenia_color_violet_74))
            chart.before1WeekButton?.setBackgroundColor(Color.TRANSPARENT)
            chart.before1WeekButton?.setTextColor(ContextCompat.getColor(this.hostCallback!!, R.color.callenia_black))
            chart.thisWeekButton?.setBackgroundColor(Color.TRANSPARENT)
            chart.thisWeekButton?.setTextColor(ContextCompat.getColor(this.hostCallback!!, R.color.callenia_black))
            // refreshChart reads period, so period must be set before this call.
            refreshChart()
            chart.messageText?.text = getString(R.string.callenia_chart_before_2_week_msg)
        }
    }

    /**
     * @see callenia_btn_before_1_week
     */
    private fun onBefore1WeekClick(chart: ChartFragment, view: View) {
        // Highlights only the 1-week button, resets the other two, then redraws with the new
        // period.
        if (chart.period != ChartPeriod.BEFORE_1_WEEK) {
            chart.period = ChartPeriod.BEFORE_1_WEEK
            chart.before2WeekButton?.setBackgroundColor(Color.TRANSPARENT)
            chart.before2WeekButton?.setTextColor(ContextCompat.getColor(this.hostCallback!!, R.color.callenia_black))
            chart.before1WeekButton?.setBackgroundResource(R.drawable.callenia_bg_chart_week_select)
            chart.before1WeekButton?.setTextColor(ContextCompat.getColor(this.hostCallback!!, R.color.callenia_color_violet_74))
            chart.thisWeekButton?.setBackgroundColor(Color.TRANSPARENT)
            chart.thisWeekButton?.setTextColor(ContextCompat.getColor(this.hostCallback!!, R.color.callenia_black))
            refreshChart()
            chart.messageText?.text = getString(R.string.callenia_chart_before_1_week_msg)
        }
    }

    /**
     * @see callenia_btn_before_this_week
     */
    private fun onThisWeekClick(chart: ChartFragment, view: View) {
        // Returns the chart to the latest week, restoring the only state in which the newest bar
        // is enabled.
        if (chart.period != ChartPeriod.THIS_WEEK) {
            chart.period = ChartPeriod.THIS_WEEK
            chart.before2WeekButton?.setBackgroundColor(Color.TRANSPARENT)
            chart.before2WeekButton?.setTextColor(ContextCompat.getColor(this.hostCallback!!, R.color.callenia_black))
            chart.before1WeekButton?.setBackgroundColor(Color.TRANSPARENT)
            chart.before1WeekButton?.setTextColor(ContextCompat.getColor(this.hostCallback!!, R.color.callenia_black))
            chart.thisWeekButton?.setBackgroundResource(R.drawable.callenia_bg_chart_week_select)
            chart.thisWeekButton?.setTextColor(ContextCompat.getColor(this.hostCallback!!, R.color.callenia_color_violet_74))
            refreshChart()
            chart.messageText?.text = getString(R.string.callenia_chart_this_week_msg)
        }
    }

    /**
     * @see callenia_bg_move_faq
     */
    private fun onFaqClick(chart: ChartFragment, view: View) {
        AdLog.logError(chart.logTag, "moveFAQ()")
        // Opens FaqFragment in callenia_container with an empty argument bundle.
        chart.replaceFragmentInContainer(R.id.callenia_container, FaqFragment().apply { arguments = Bundle() }, true, null)
    }

    /**
     * Shows the host's loading indicator under the key requestChartStep.
     */
    fun showChartStepLoading() {
        showHostLoading("requestChartStep")
    }

}
