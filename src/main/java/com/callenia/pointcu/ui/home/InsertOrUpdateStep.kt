package com.callenia.pointcu.ui.home

import com.callenia.pointcu.data.Repository
import com.callenia.pointcu.util.AdLog

/**
 * 걸음수 목록 조회 후 로그 출력 명령
 */
class InsertOrUpdateStep(private val home: HomeFragment) {
    // 저장소가 있을 때만 걸음수 목록을 불러오고, 없으면 null 을 로그로 남긴다.
    suspend fun execute() {
        // The repository instance only decides whether to load; the list comes from
        // Repository.loadStepList and is only logged.
        val list = if (home.repository == null) null else
                Repository.loadStepList()
        AdLog.logDebug(home.logTag, "insertOrUpdateStep() all, $list")
    }
}
