/*
 * Sends today's step count and duration to the server. It first saves the count locally through
 * StepPreferences. It then posts the count, and on a successful result it requests refreshed home
 * info, stores the count in home.stepCount and redraws the earnings UI. Nothing runs without
 * hostCallback, and without a repository only the local save runs. Exceptions are caught and
 * ignored at each level, so the caller never sees a failure.
 */
package com.callenia.pointcu.ui.home

import com.callenia.pointcu.CalleNiaState
import com.callenia.pointcu.data.model.RequestStep
import com.callenia.pointcu.step.StepPreferences
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * 걸음수 저장 명령
 */
class SaveStepRequest(private val steps: Int, private val duration: Long, private val home: HomeFragment) {
    /**
     * This pattern gives a zero-padded year-month-day string for the request.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd")

    // 오늘 날짜로 걸음수를 전송하고, 성공 시 걸음수 데이터와 화면을 갱신한다.
    // 처리 중 예외가 발생하면 조용히 중단한다.
    suspend fun execute() {
        try {
            val calendar = Calendar.getInstance()

            val today = Date(calendar.timeInMillis)
            // The date sent is the device's current day in its default time zone.
            val todayString = dateFormat.format(today)

            val requestData = RequestStep(steps, duration, todayString)
            home.hostCallback?.let { host ->
                CalleNiaState.calleNiaManager.getInstanceWithActivity(host)
                try {
                    // The local save needs both an app context and a current activity. If either
                    // is null the save is skipped, but the post still runs.
                    CalleNiaState.appContext?.let { context ->
                        CalleNiaState.currentActivity?.let { activity ->
                            StepPreferences(context)
                                .saveOtherSyncStepTodayCount(context, steps)
                        }
                    }
                    home.repository?.let { repository ->
                        try {
                            val response = repository.postSteps(host, requestData)
                            if (response.result) {
                                home.requestHomeInfo(HomeEvent.REFRESH, "loadStepData")
                                home.stepCount = steps

                                home.updateEarningsUi()
                            }
                        } catch (e: Exception) { }
                    }
                } catch (e: Exception) { }
            }
        } catch (e: Exception) { }
    }
}
