package com.callenia.pointcu.ui.home

import com.callenia.pointcu.util.AdLog

/**
 * 머니박스 정보 요청 명령
 */
class RequestMoneyBox(private val home: HomeFragment) {
    // 머니박스 정보를 요청하고, 성공 시 데이터를 저장한 뒤 머니박스 화면을 갱신한다.
    // 요청 실패나 응답 처리 중 예외는 무시한다.
    suspend fun execute() {
        // Without a repository nothing is requested and the money box UI is left unchanged.
        home.repository?.let { repository ->
            val response = try { repository.requestTicketCount() } catch (e: Exception) { return }
            try {
                AdLog.logDebug(home.logTag, "requestMoneyBox() response : $response")

                // Data is stored and the UI refreshed only when result is true; otherwise the
                // previous money box data stays.
                if (response.result){
                    home.moneyBoxData = response.data
                    home.updateUiMoneyBox()
                }
            } catch (e: Exception) { }
        }
    }
}
