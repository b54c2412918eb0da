/*
 * Asks the banner adapter, if one exists, to request the home UI order, and logs any exception
 * instead of passing it to the caller.
 */
package com.callenia.pointcu.ui.home

import com.callenia.pointcu.util.AdLog

/**
 * 홈 화면 UI 목록 요청 명령
 */
class RequestUiOrderList(private val home:HomeFragment) {
    suspend fun execute() {
        try  {
            home.bannerAdapter?.let { bannerListAdapter ->
                bannerListAdapter.requestUiOrder()
            }
        } catch (e: java.lang.Exception) {
            AdLog.logError(home.logTag, "requestUiOrderList() exception : ${e.message}")
        }
    }
}
