package com.callenia.pointcu.ui.info

/**
 * 차트 기간: 이번 주, 1주 전, 2주 전
 */
enum class ChartPeriod {
    THIS_WEEK, BEFORE_1_WEEK, BEFORE_2_WEEK
}
