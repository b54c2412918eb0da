/*
 * Asks the repository to confirm the current money box, copies the returned counts and win point
 * into home.moneyBoxData, then shows a point dialog and redraws the money box UI. It relies on
 * moneyBoxData already being set on the HomeFragment. With no repository or no data it does
 * nothing. Failures end in an error dialog or a snackbar.
 */
package com.callenia.pointcu.ui.home

import com.callenia.pointcu.R
import com.callenia.pointcu.ui.base.CalleNiaBaseFragment
import com.callenia.pointcu.ui.base.BaseActivity
import com.callenia.pointcu.util.AdLog

/**
 * 머니박스 보상 확인 요청 명령
 */
class ConfirmMoneyBox(private val home: HomeFragment) {
    // 머니박스 보상 확인을 요청하고, 결과에 따라 당첨 포인트 안내 또는 오류 메시지를 표시한다.
    suspend fun execute() {
        home.repository?.let { repository ->
            try {
                // Returning here also skips the catch block, so nothing is shown when no money box
                // is loaded yet.
                home.moneyBoxData ?: return

                val response = repository.requestMoneyBoxConfirm(home.moneyBoxData!!.moneyBoxId, home.moneyBoxData!!.moneyBoxScheduleId)
                AdLog.logDebug(home.logTag, "requestMoneyBoxConfirm() response : $response")

                if (response.result) {
                    // A successful result without a data body is treated like a network error.
                    response.data?.let {
                            home.moneyBoxData?.useCount = it.useCount
                            home.moneyBoxData?.limitCount = it.limitCount
                            home.moneyBoxData?.enableCount = it.enableCount
                            home.moneyBoxData?.winPoint = it.winPoint

                            home.showPointDialog(home.moneyBoxData!!.winPoint, PointTypeDialogCallback())
                            home.updateUiMoneyBox()
                    } ?: run {
                        home.showError(home.getString(R.string.callenia_text_err_net), null, "MoneyBox data is null")
                    }
                } else {
                    // Only codes 2209 and 2208 give feedback; any other failing code ends
                    // silently.
                    if (response.resultCode.equals("2209")) {
                        home.showError(home.getString(R.string.callenia_home_error_money_box_not_time), null, "MoneyBox not time")
                    } else if (response.resultCode.equals("2208")) {
                        home.hostCallback?.let {
                            it.showSnackbar(R.string.callenia_home_error_money_box_overflow)
                        }
                    }
                }
            } catch (e: java.lang.Exception) {
                // Any exception from the request shows the generic network error.
                home.showError(home.getString(R.string.callenia_text_err_net), null, "MoneyBox exception ${e.message}")
            }
        }
    }
}
