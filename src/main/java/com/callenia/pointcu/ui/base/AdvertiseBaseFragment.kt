/*
 * Lets a fragment start a placement's ad run through its host, which must be an AdvertiseActivity.
 */
package com.callenia.pointcu.ui.base

import androidx.annotation.LayoutRes
import com.callenia.pointcu.data.model.AdPlacement
import com.callenia.pointcu.data.model.PopcornAdType

abstract class AdvertiseBaseFragment(@LayoutRes id: Int) : CalleNiaBaseFragment(id) {

    abstract fun showAd(result: Boolean, caller: AdPlacement, adsType: PopcornAdType?)

    abstract fun onAdFinished(result: Boolean)

    fun startAdvertise(caller: AdPlacement): Boolean {
        hostCallback?.let {
            return if(it is AdvertiseActivity) {
                it.startAdvertise(caller)
            } else {
                false
            }
        }
        // Thrown only when hostCallback is null; a host of another type returns false instead.
        throw Exception("activity is null")
    }

}
