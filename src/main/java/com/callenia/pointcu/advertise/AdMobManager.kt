/*
 * Builds per-type lists of ad objects from a mediation config and looks up, prepares and shows
 * full-screen and reward ads by ad key and placement code. loadAdMobList fills the lists and needs
 * the activity property set first, because every ad is constructed with it. showAdMob then sets
 * the activity, re-attaches listeners and shows the matching ad, falling back to readyAdMob when
 * none matches. Banner and native banner entries are looked up only by placement code, through
 * findNamBannerByCaller and getAd.
 */
package com.callenia.pointcu.advertise

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.callenia.pointcu.data.local.LocalPreferences
import com.callenia.pointcu.data.model.AdConfig
import com.callenia.pointcu.data.model.AdPlacement
import com.callenia.pointcu.data.model.AdPriority
import com.callenia.pointcu.data.model.PopcornAdType
import com.callenia.pointcu.util.AdLog

class AdMobManager {
    internal val tag = AdMobManager::class.java.simpleName

    private val bannerAds = ArrayList<AdPopcornBannerType>()
    private val namBannerAds = ArrayList<AdPopcornNamBannerType>()
    /**
     * Context for ads built in loadAdMobList; showAdMob overwrites it on every call, so later
     * loads use the most recent showing activity.
     */
    var activity: Activity? = null
    private val fullAds = ArrayList<AdPopcornFullVideoType>()
    private val rewardAds = ArrayList<AdPopcornRewardType>()
    private val mobiWithPopupAds = ArrayList<MobiWithPopupAd>()

    var listener: AdEventListener? = null
        internal set
    internal var adShown = false

    /**
     * Stores the listener and immediately wires every full and reward ad loaded so far; returns
     * this so it can be chained after construction.
     */
    fun setListener(listener: AdEventListener): AdMobManager {
        this.listener = listener
        registerListeners();

        return this
    }

    /**
     * With a null priority or placement it gives the activity to every full and reward ad.
     * Otherwise it updates the single ad matching the priority's key and the placement code,
     * throws when there is none, and only logs for types other than full and reward. A null
     * activity leaves each ad's current one unchanged.
     */
    fun readyAdMob(activity: FragmentActivity?, priority: AdPriority?, placement: AdPlacement?) {
        if (placement == null || priority == null) {
            // 준비 가능한 광고 다 준비
            AdLog.logInfo(
                tag,
                "[ADS] [MNG] readyAdMob() all. full size : ${fullAds.size}, reward size : ${rewardAds.size}"
            )
            for (calleniaAdsAdMobFullType in fullAds) {
                calleniaAdsAdMobFullType.setActivity(activity)
            }
            for (calleniaAdsRewardFullType in rewardAds) {
                calleniaAdsRewardFullType.setActivity(activity)
            }
            return
        }

        val type = priority.adsType
        AdLog.logInfo(
            tag,
            "[ADS] [MNG] readyAdMob() caller. $placement, admobType : $type"
        )
        when (type) {
            PopcornAdType.AD_POPCORN_REWARD -> {
                val selected =
                    rewardAds.firstOrNull { it.adKey == priority.adKey && it.uiCode == placement.code }
                // setActivity always returns the ad, so the elvis branch runs only when no ad
                // matched.
                selected?.run { this.setActivity(activity) }
                    ?: run {
                        AdLog.logError(
                            tag,
                            "[ADS] [MNG] readyAdMob() caller. $placement, admobType : $type. readyAdMob selected reward is null"
                        )
                        throw Exception("selected ready item is null")
                    }
            }

            PopcornAdType.AD_POPCORN_FULL -> {
                val selected =
                    fullAds.firstOrNull { it.adKey == priority.adKey && it.uiCode == placement.code }
                selected?.run { this.setActivity(activity) }
                    ?: run {
                        AdLog.logError(
                            tag,
                            "[ADS] [MNG] readyAdMob() caller. $placement, admobType : $type. readyAdMob selected full is null"
                        )
                        throw Exception("selected ready item is null")
                    }
            }

            else -> {
                AdLog.logError(
                    tag,
                    "[ADS] [MNG] readyAdMob() type is not correct"
                )
            }
        }
    }

    fun showAdMob(activity: FragmentActivity, priority: AdPriority, placement: AdPlacement): Boolean {
        adShown = false
        val type = priority.adsType
        AdLog.logInfo(
            tag,
            "[ADS] [MNG] showAdMob $activity, $placement, $type"
        )
        this.activity = activity

        // Re-registering here gives any ad added by a load after setListener a listener before it
        // can be shown.
        registerListeners();

        // adsType is nullable, and a null type fails here with a NullPointerException rather than
        // reaching the else branch of selectAd.
        val selected = selectAd(placement, type!!, priority.adKey)
        AdLog.logInfo(
            tag,
            "[ADS] [MNG] selectSomething ads : $selected"
        )
        // show returns Unit, so the block yields true and the fallback runs only when nothing
        // matched. For full or reward types readyAdMob repeats the same key-and-code lookup and
        // throws there, so false is returned only for other types.
        return selected?.run { show(activity); true }
            ?: run { readyAdMob(activity, priority, placement); false }

    }

    private fun selectAd(
        placement: AdPlacement,
        type: PopcornAdType,
        adKey: String
    ): BaseAd? {
        AdLog.logInfo(tag, "[ADS] [MNG] selectSomething $placement, $type")
        return when (type) {
            // AD_POPCORN_FULL is searched in fullAds and AD_POPCORN_REWARD in rewardAds, which is where
            // loadAdMobList stores each type. Duplicates are skipped on load, so at most one entry
            // matches and lastOrNull gives the same result as firstOrNull.
            PopcornAdType.AD_POPCORN_FULL -> {
                AdLog.logInfo(tag, "[ADS] [MNG] selectSomething $fullAds")
                fullAds.lastOrNull { it.adKey == adKey && it.uiCode == placement.code }
            }

            PopcornAdType.AD_POPCORN_REWARD -> {
                AdLog.logInfo(tag, "[ADS] [MNG] selectSomething $rewardAds")
                rewardAds.lastOrNull { it.adKey == adKey && it.uiCode == placement.code }
            }

            else -> {
                AdLog.logError(
                    tag,
                    "[ADS] [MNG] selectSomething type is not correct"
                )
                null
            }
        }
    }

    /**
     * Matches on placement code only and ignores the ad key; loads do not skip duplicate native
     * banners, so the earliest added entry wins.
     */
    fun findNamBannerByCaller(caller: AdPlacement): AdPopcornNamBannerType? {
        AdLog.logInfo(tag, "getAdPopcornNamBanner caller : $caller, $namBannerAds")
        return namBannerAds.firstOrNull { it.uiCode == caller.code }
    }

    /**
     * Follows the same rule as findNamBannerByCaller for plain banners: a code-only match, with
     * the earliest entry first.
     */
    fun getAd(caller: AdPlacement): AdPopcornBannerType? = bannerAds.firstOrNull { it.uiCode == caller.code }

    fun registerListeners() {
        AdLog.logInfo(tag, "[ADS] [MNG] AdMobManager listenState()")
        // Each ad gets a new AdMobManagerListener wrapping this manager, which replaces any
        // earlier one; banner, native banner and popup ads get none.
        for (fullType in fullAds) fullType.setListener(AdMobManagerListener(this))
        for (rewardType in rewardAds) rewardType.setListener(AdMobManagerListener(this))
    }

    /**
     * Uses the given config, or the cached one from localCache when it is null, and adds nothing
     * if both are null. Entries with an empty ad key are skipped. Full, reward and popup entries
     * are skipped when the same key and caller code already exist, but banner entries are not.
     * Loading a config with one banner and one full entry twice therefore leaves two banners and
     * one full ad. activity must be non-null whenever an entry is added, or the !! throws.
     */
    fun loadAdMobList(mediationAdInfo: AdConfig?, from: String?) {
        var adConfig = mediationAdInfo
        if (adConfig == null)
            adConfig = localCache?.loadAdsMediation()

        AdLog.logDebug(tag, "[ADS] [MNG] loadAdMobList() from $from : $adConfig")
        adConfig?.listData?.items?.forEach { mediation ->
            mediation.priorityItems.forEach priority@{ priority ->
                if (priority.adKey.isEmpty()) return@priority

                when (priority.adsType) {
                    PopcornAdType.AD_POPCORN_FULL -> {
                        if (fullAds.any {
                                it.adKey == priority.adKey &&
                                        it.uiCode == mediation.adsCallerCode
                            }) return@priority
                        fullAds.add(
                            AdPopcornFullVideoType(
                                activity!!,
                                priority.adKey,
                                mediation.adsCallerCode,
                                mediation.adsPlacementType?.placeName
                            )
                        )
                    }

                    PopcornAdType.AD_POPCORN_REWARD -> {
                        if (rewardAds.any {
                                it.adKey == priority.adKey &&
                                        it.uiCode == mediation.adsCallerCode
                            }) return@priority
                        rewardAds.add(
                            AdPopcornRewardType(
                                activity!!,
                                priority.adKey,
                                mediation.adsCallerCode,
                                mediation.adsPlacementType?.placeName
                            )
                        )
                    }

                    PopcornAdType.AD_POPCORN_BANNER -> {
                        bannerAds.add(
                            AdPopcornBannerType(
                                activity!!,
                                priority.adKey,
                                mediation.adsCallerCode,
                            )
                        )
                    }

                    PopcornAdType.AD_POPCORN_NAM_BANNER_NATIVE -> {
                        namBannerAds.add(
                            AdPopcornNamBannerType(
                                activity!!,
                                priority.adKey,
                                mediation.adsCallerCode,
                            )
                        )
                    }

                    PopcornAdType.MOBIWITH_POPUP_SCRIPT -> {
                        if (mobiWithPopupAds.any {
                                it.adKey == priority.adKey && it.uiCode == mediation.adsCallerCode
                            }) return@priority
                        mobiWithPopupAds.add(
                            MobiWithPopupAd(
                                activity!!,
                                priority.adKey,
                                mediation.adsCallerCode
                            )
                        )
                    }

                    else -> {}
                }

            }
        }
        AdLog.logDebug(tag, "[ADS] [MNG] loadAdMobList banner : $bannerAds")
        AdLog.logDebug(tag, "[ADS] [MNG] loadAdMobList NamBanner : $namBannerAds")
        AdLog.logDebug(tag, "[ADS] [MNG] loadAdMobList fullType : $fullAds")
        AdLog.logDebug(tag, "[ADS] [MNG] loadAdMobList rewardType : $rewardAds")
        AdLog.logDebug(tag, "[ADS] [MNG] loadAdMobList mobiWithType : $mobiWithPopupAds")
    }

    companion object {
        internal var instance: AdMobManager? = null
        /**
         * Fallback config source for loadAdMobList, shared by every manager instance.
         */
        internal var localCache: LocalPreferences? = null

    }
}
