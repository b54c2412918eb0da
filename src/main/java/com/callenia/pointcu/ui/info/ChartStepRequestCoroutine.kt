package com.callenia.pointcu.ui.info

import com.callenia.pointcu.R
import com.callenia.pointcu.ui.base.CalleNiaBaseFragment
import com.callenia.pointcu.util.AdLog
import java.util.Collections

/**
 * 차트 API 호출 코루틴
 * @param host ChartFragment
 * @param startDate String
 * @param endDate String
 */
suspend fun requestChartStepData(host: ChartFragment, startDate: String?, endDate: String?) {
    val repository = host.getRepository() ?: return

    try {
        AdLog.logInfo(
            host.TAG,
            "::requestChartStep() $startDate, $endDate, ${ChartFragment.getStatisticPeriod(host)}"
        )
        ChartFragment.requestChartStep(host)
        // A null startDate or endDate throws here and is reported by the catch below.
        val response = repository.requestChartStep(
            startDate!!, endDate!!, ChartFragment.getStatisticPeriod(host)
        )

        AdLog.logInfo(
            host.TAG,
            "::requestChartStep() $startDate, $endDate, ${ChartFragment.getStatisticPeriod(host)}"
                    + " size : ${response.items.size}, response : $response"
        )
        CalleNiaBaseFragment.sendHostMessage(
            fragment = host,
            message = "requestChartStep exception"
        )
        if (response.result) {
            val list = response.items

            // Sorts the response list in place by Statistic's natural ordering, so both consumers
            // below get the sorted order.
            Collections.sort(list)
            ChartFragment.onStepListLoaded(host, list)
            // Stores a separate mutable copy rather than the response's list.
            ChartFragment.setStepList(host, list.toMutableList())
            ChartFragment.refreshChartStatic(host)
        } else {
            // 9992 shows the server's own message; every other failure shows the generic network
            // error.
            if (response.resultCode == "9992") {
                host.showErrorWithDefaults(errorMessage = response.resultMessage)
                return
            }

            host.showErrorWithDefaults(errorMessage = host.getString(R.string.callenia_text_err_net))
        }
    } catch (e: Exception) {
        AdLog.logError(host.TAG, "requestChartStep exception : ${e.message}")
        CalleNiaBaseFragment.sendHostMessage(
            fragment = host,
            message = "requestChartStep exception"
        )
        host.showErrorWithDefaults(errorMessage = e.message)
    }
}
