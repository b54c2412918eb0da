/*
 * Base for the ad objects the manager builds, such as the full, reward and popup types. It holds
 * the ad key, the caller code, the current activity and a replaceable listener, and subclasses
 * supply show.
 */
package com.callenia.pointcu.advertise

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.callenia.pointcu.data.local.LocalPrefsStore
import com.callenia.pointcu.data.model.AdPlacement
import com.callenia.pointcu.util.AdLog

open abstract class BaseAd(
    protected var activity: Activity,
    val adKey: String,
    val uiCode: String,
    val placeName: String? = null,
    val extra: String? = null,
) {

    val logTag = "calleniaSDK." + this::class.java.simpleName

    val placement = AdPlacement.parse(uiCode)
    /**
     * Built once from the activity given at construction; setActivity does not change it.
     */
    private val localCache = LocalPrefsStore(activity, "callenia.sharedPreferencesCache.adMobPref")
    var listener: BaseAdListener? = null
        private set

    fun setListener(listener: BaseAdListener) {
        AdLog.logInfo(logTag, "[ADS] setListener $listener")
        this.listener = listener
    }

    abstract fun show(activity: FragmentActivity)

    /**
     * A null activity keeps the current one; returns this for chaining.
     */
    fun setActivity(activity: FragmentActivity?): BaseAd {
        activity?.run { this@BaseAd.activity = this }
        return this
    }
}
