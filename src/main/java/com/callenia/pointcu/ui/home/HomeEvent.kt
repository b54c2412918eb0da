package com.callenia.pointcu.ui.home

/**
 * Why the home screen asks for its data: first show, pull-to-refresh, or coming back to it.
 */
enum class HomeEvent {
    INIT,
    SWIPE,
    REFRESH
}
