package com.callenia.pointcu.ui.home

import com.callenia.pointcu.util.AdLog

/**
 * 홈 배너 목록 콜백
 */
class BannerListCallbacks(private val home: HomeFragment) {
    // 배너 항목을 선택했을 때 해당 콘텐츠를 표시한다.
    fun onItemClick(item: Any) {
        AdLog.logWarn(home.logTag, "updateHomeBannerList() onUiListItemClick() ${item}")
        // The item is passed untyped; HomeFragment.showContent decides how to display it.
        home.onUiItemClick(item)
    }

    /**
     * 목록 응답 완료 결과를 로그로 남긴다.
     */
    fun onListResponseComplete(result: Boolean) {
        // The completion result is only logged; a false result triggers no retry or message.
        AdLog.logWarn(home.logTag, "updateHomeBannerList() onUiListResponseComplete() : $result")
    }
}
