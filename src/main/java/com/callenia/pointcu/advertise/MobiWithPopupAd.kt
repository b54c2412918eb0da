/*
 * Popup ad entry that loadAdMobList stores by ad key and caller code; its show does nothing, and
 * toString reports both values.
 */
package com.callenia.pointcu.advertise

import android.app.Activity
import androidx.fragment.app.FragmentActivity

class MobiWithPopupAd(activity: Activity, adKey: String, uiCode: String) :
    BaseAd(activity, adKey, uiCode) {

    override fun show(activity: FragmentActivity) {
    }

    override fun toString(): String {
        return "CalleNiaAdsMobiWithPopupJsonType(adKey='$adKey', uiCode='$uiCode')"
    }
}
