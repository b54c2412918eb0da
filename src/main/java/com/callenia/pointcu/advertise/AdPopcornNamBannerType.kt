/*
 * Banner ad entry that only keeps a load timestamp. show() does nothing, and width and maxHeight
 * stay 0 and appear only in toString.
 */
package com.callenia.pointcu.advertise

import android.app.Activity
import androidx.fragment.app.FragmentActivity

class AdPopcornNamBannerType(activity: Activity, adKey: String, uiCode: String) : BaseAd(activity, adKey, uiCode, null, null) {

    /**
     * Starts at -1 and changes only through setLoadTime, because the setter is private.
     */
    var loadTime: Long = -1L
        private set
    private val width: Int = 0
    private val maxHeight: Int = 0

    override fun show(activity: FragmentActivity) {
    }

    override fun toString(): String {
        return "CalleNiaAdsAdPopcornNAMBannerType(adKey='$adKey', uiCode='$uiCode', width='$width', maxHeight='$maxHeight')"
    }

    fun setLoadTime(loadTime: Long) {
        this.loadTime = loadTime
    }
}
