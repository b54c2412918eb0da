/*
 * Posts one day's step total and active duration to the service repository and writes the request
 * and response to the file log. The day is today, or the day before when yesterday is set.
 */
package com.callenia.pointcu.service

import android.util.Log
import com.callenia.pointcu.data.model.RequestStep
import com.callenia.pointcu.util.AdLog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class PostTodayLastStepTask(
    private val service: CalleNiaStepService,
    private val yesterday: Boolean,
    private val totalStep: Int,
    private val durationMillis: Long,
    private val source: String
) {
    suspend fun run() {
        // Does nothing when the service has no repository.
        val repository = service.repository ?: return
        val cal = Calendar.getInstance()
        if (yesterday) {
            cal.add(Calendar.DATE, -1)
        }
        val date = SimpleDateFormat("yyyy-MM-dd").format(Date(cal.timeInMillis))

        // Converts to whole seconds and drops the remainder, so 90,500 ms becomes 90.
        val durationSecs = if (durationMillis == 0L) 0L else durationMillis / 1000L

        val data = RequestStep(totalStep, durationSecs, date.toString())
        val response = repository.postSteps(service.applicationContext, data)

        AdLog.writeFileLog(
            service.applicationContext,
            Log.ERROR,
            service.tag,
            "postTodayLastStep() from $source. lastStep : $yesterday, requestData : $data, response : $response"
        )
    }
}
