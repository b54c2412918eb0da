/*
 * Loads step statistics for a date range and the fragment's current period, sorts them and hands
 * them to the chart fragment, which stores a copy and redraws. On failure it shows the server's
 * message for result code 9992, otherwise a generic network error. Exceptions other than
 * cancellation show their own message.
 */
package com.callenia.pointcu.ui.info

import com.callenia.pointcu.R
import com.callenia.pointcu.util.AdLog
import java.util.Collections
import kotlinx.coroutines.CancellationException

/**
 * 차트 API 호출 코루틴
 * @param host ChartFragment
 * @param startDate String
 * @param endDate String
 */
suspend fun requestChartStepData(host: ChartFragment, startDate: String?, endDate: String?) {
    val repository = host.repository ?: return

    try {
        AdLog.logInfo(
            host.logTag,
            "::requestChartStep() $startDate, $endDate, ${host.getStatisticPeriod()}"
        )
        host.showChartStepLoading()
        // A null startDate or endDate throws here, inside the try, so it ends in the catch branch
        // with the loading dismissed.
        val response = repository.requestChartStep(
            startDate!!, endDate!!, host.getStatisticPeriod()
        )

        AdLog.logInfo(
            host.logTag,
            "::requestChartStep() $startDate, $endDate, ${host.getStatisticPeriod()}"
                    + " size : ${response.items.size}, response : $response"
        )
        host.dismissHostLoading(
            message = "requestChartStep"
        )
        if (response.result) {
            val list = response.items

            // Sorts in place by the items' natural order, so both onStepListLoaded and setStepList
            // see sorted data; setStepList receives a separate mutable copy.
            Collections.sort(list)
            host.onStepListLoaded(list)
            host.setStepList(list.toMutableList())
            host.refreshChart()
        } else {
            if (response.resultCode == "9992") {
                host.showError(response.resultMessage)
                return
            }

            host.showError(host.getString(R.string.callenia_text_err_net))
        }
    } catch (e: Exception) {
        if (e is CancellationException) throw e
        AdLog.logError(host.logTag, "requestChartStep exception : ${e.message}")
        host.dismissHostLoading(
            message = "requestChartStep exception"
        )
        host.showError(e.message)
    }
}
