package com.callenia.pointcu.advertise

/**
 * Ad sizes sent to the MobiWith banner page (w, h).
 */
enum class BannerType(val width: Int, val height: Int) {
    TYPE_BANNER_NATIVE(300, 250)
}
