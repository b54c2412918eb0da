/*
 * Builds the ordered item list for an event RecyclerView from server data. requestUiOrder resets
 * the list, installs a fresh EventListAdapter and fetches the UI order for the place. It then
 * fetches roulette and lottery games in turn through requestGameList. Each response clears its
 * running flag and calls updateListUi, which does nothing until all four flags are clear. It then
 * merges order banners, ad banners and game items into one list, submits it to the adapter and
 * reports success to the listener.
 */
package com.callenia.pointcu.ui.common

import androidx.recyclerview.widget.RecyclerView
import com.callenia.pointcu.advertise.AdMobManagerProvider
import com.callenia.pointcu.data.Repository
import com.callenia.pointcu.data.model.AdPlacement
import com.callenia.pointcu.data.model.common.UiOrderResponse
import com.callenia.pointcu.data.model.common.PlaceType
import com.callenia.pointcu.data.model.common.UiItemType
import com.callenia.pointcu.data.model.common.UiOrder
import com.callenia.pointcu.data.model.event.BenefitListResponse
import com.callenia.pointcu.data.model.event.BenefitData
import com.callenia.pointcu.ui.base.BaseActivity
import com.callenia.pointcu.ui.home.BannerListCallbacks
import com.callenia.pointcu.util.AdLog

class UiListLoader(
    val activity: BaseActivity,
    private val place: PlaceType,
    private val recyclerView: RecyclerView?,
    private val repository: Repository?,
    private val listener: BannerListCallbacks,
) {
    private val TAG: String = UiListLoader::class.java.simpleName

    /**
     * These four flags gate updateListUi. requestUiOrder sets all four, and each is cleared only
     * as its response is handled, so the list is built once, after the last one.
     */
    private var gameRouletteRunning = false
    private var gameLotteryRunning = false
    private var surveyRunning = false
    private var offerWallRunning = false

    /**
     * Reset to empty by each requestUiOrder and appended to only by updateListUi.
     */
    private var uiList: ArrayList<Any>? = null
    /**
     * Section order from the server; an entry carries its own banner or names a placement or game
     * area by id.
     */
    private var uiOrderList: MutableList<UiOrder>? = null

    /**
     * Replaced only on a true result; a null dataList makes them null, which adds no items.
     */
    private var rouletteList: MutableList<BenefitData>? = null
    private var lotteryList: MutableList<BenefitData>? = null

    private var namBannerList: ArrayList<Int>? = null

    /**
     * Looks up the item id at the position, then the attached holder with that id; with no adapter
     * the id falls back to -1, and an off-screen position gives null.
     */
    fun getHolder(position: Int): RecyclerView.ViewHolder? {
        AdLog.logDebug(TAG, "getHolder() position : $position")
        val itemId = recyclerView?.adapter?.getItemId(position)
        AdLog.logDebug(TAG, "getHolder() itemId : $itemId")
        val ret = recyclerView?.findViewHolderForItemId(itemId ?: -1)
        AdLog.logDebug(TAG, "getHolder() holder : $ret")
        return ret

    }

    fun updateListUi(from: String) {
        // Any pending flag aborts the build. After the "R" response the lottery flag is still set,
        // so nothing is built until "L" is handled.
        if (gameRouletteRunning || gameLotteryRunning || surveyRunning || offerWallRunning) {
            AdLog.logError(TAG, "updateListUi from $from. is processing")
            return
        }
        AdLog.logWarn(
            TAG, "updateListUi() from $from. " +
                    "requestGameRouletteRunning : $gameRouletteRunning, " +
                    "requestGameLotteryRunning : $gameLotteryRunning, " +
                    "requestSurveyRunning : $surveyRunning, " +
                    "requestOfferWallRunning : $offerWallRunning"
        )
        AdLog.logInfo(TAG, "updateListUi() uiOrderList : $uiOrderList")
        AdLog.logInfo(TAG, "updateListUi() gameList R : $rouletteList")
        AdLog.logInfo(TAG, "updateListUi() gameList L : $lotteryList")
        // index is stamped on each item in insertion order. Example: entries [banner B, roulette
        // area with two games, lottery area with one game] give B 0, the games 1 and 2, and the
        // lottery game 3, if the area ids parse to non-banner placements.
        var index = 0L
        uiOrderList?.forEach { uiOrder ->
            uiOrder.banner?.let {
                AdLog.logWarn(TAG, "updateListUi() banner is exist")
                uiList?.let { list ->
                    it.uiListIndex = index
                    list.add(it)
                    index += 1
                }
                AdLog.logDebug(TAG, "updateListUi() add banner : ${uiOrder.banner}")
                // An entry with its own banner skips the ad lookup and the game-area checks below.
                return@forEach
            } ?: run {
                // Without a banner, the id is parsed as a placement. Only banner placements are
                // looked up among ads held by AdMobManagerProvider, and a miss adds nothing.
                val placement = AdPlacement.parse(uiOrder.id)
                AdLog.logWarn(TAG, "updateListUi() banner is null. requestType : $placement")
                val namBanner =
                    if (placement.isBanner()) {
                        AdMobManagerProvider.getInstance(activity).findNamBannerByCaller(placement)
                    } else {
                        null
                    }
                namBanner?.let {
                    AdLog.logWarn(TAG, "updateListUi() ad NamBanner $it")
                    uiList?.let { list ->
                        it.setLoadTime(index)
                        list.add(it)
                        index += 1
                    }
                }
            }
            // Only entries without their own banner reach this, so a game area appends its games
            // right after any ad found for it.
            if (uiOrder.id == UiItemType.UI_AREA_ROULETTE.code) {
                rouletteList?.forEach {
                    uiList?.let { list ->
                        it.uiListIndex = index
                        list.add(it)
                        index += 1
                    }
                    AdLog.logDebug(TAG, "updateListUi() add game roulette : $it")
                }
            } else if (uiOrder.id == UiItemType.UI_AREA_LOTTERY.code) {
                lotteryList?.forEach {
                    uiList?.let { list ->
                        it.uiListIndex = index
                        list.add(it)
                        index += 1
                    }
                    AdLog.logDebug(TAG, "updateListUi() add game lottery : $it")
                }
            }
        }

        AdLog.logWarn(TAG, "updateListUi() from $from. $uiList")
        uiList?.let {
            // The cast needs the EventListAdapter that requestUiOrder installed.
            val adapter = recyclerView?.adapter as EventListAdapter
            adapter.submitEventList(it)
        }

        // Success is reported even when uiList is null or empty.
        listener.onListResponseComplete(true)
    }


    fun destroyNamBanners() {
        AdLog.logDebug(TAG, "[ADS] [BANNER] destroy nam banner : $namBannerList")

        // Only holders attached to the RecyclerView are found, so native ad holders that are not
        // attached are not destroyed here.
        uiList?.forEachIndexed { i, _ ->
            val viewHolder = getHolder(i)
            viewHolder?.let {
                if (viewHolder is NativeAdViewHolder) {
                    AdLog.logDebug(TAG, "[ADS] [BANNER] list position is CalleNiaAdsAdPopcornNAMBannerType")
                    viewHolder.destroy()
                }
            } ?: run {
                AdLog.logError(TAG, "[ADS] [BANNER] list position holder is null")
            }
        }
    }

    suspend fun clearOfferWallRunning() {
        offerWallRunning = false
    }

    suspend fun requestGameList(type: String) {
        AdLog.logInfo(TAG, "::uiRequestGameList()")
        // Returning here leaves the flag set, so the list is never built.
        val repository = repository ?: return
        try {
            AdLog.logDebug(
                TAG, "uiRequestGameList() type : $type, " +
                        "requestGameRouletteRunning : $gameRouletteRunning, " +
                        "requestGameLotteryRunning : $gameLotteryRunning, " +
                        "requestSurveyRunning : $surveyRunning, " +
                        "requestOfferWallRunning : $offerWallRunning"
            )
            val response: BenefitListResponse? =
                repository.requestGameList(
                    type
                )
            AdLog.logDebug(TAG, "uiRequestGameList() response type : $type. response : $response")
            // "R" feeds the roulette list and "L" the lottery list. Any other type clears no flag
            // but still calls updateListUi.
            if (type == "R") {
                // A null response throws here, and the catch block still clears the flag.
                if (response!!.result) {
                    rouletteList = ArrayList()
                    rouletteList = response.data?.dataList?.toMutableList()
                }
                gameRouletteRunning = false
            } else if (type == "L") {
                if (response!!.result) {
                    lotteryList = ArrayList()
                    lotteryList = response.data?.dataList?.toMutableList()
                }
                gameLotteryRunning = false
            }
            updateListUi("game response")
        } catch (e: Exception) {
            AdLog.logError(TAG, "uiRequestGameList exception : " + e.message)
            // On failure the earlier game list is kept and the flag is cleared, so one failed
            // request does not block the build.
            if (type == "R") {
                gameRouletteRunning = false
            } else if (type == "L") {
                gameLotteryRunning = false
            }
            updateListUi("game response exception")
        }
    }

    suspend fun requestUiOrder() {
        // All flags are raised before any request, so no partial build runs while responses
        // arrive.
        gameLotteryRunning = true
        gameRouletteRunning = true
        surveyRunning = true
        offerWallRunning = true
        namBannerList = ArrayList()
        uiList = ArrayList()
        namBannerList = ArrayList()
        recyclerView?.itemAnimator = null
        recyclerView?.layoutManager?.onRestoreInstanceState(null)
        recyclerView?.setNestedScrollingEnabled(false)
        // A new adapter is installed on every call; it gets the primary color only when a
        // repository exists.
        recyclerView?.adapter = EventListAdapter(
            listener, if (this.repository == null) {
                null
            } else {
                Repository.primaryColor
            }, namBannerList!!
        )
        // With no repository the flags stay set and the listener is never called.
        val repository = repository ?: return
        try {
            val response: UiOrderResponse? =
                repository.requestUiOrder(place)
            // A false result, a null response or an exception reports failure to the listener;
            // the flags stay set until the next requestUiOrder sets them again.
            if (!response!!.result) {
                listener.onListResponseComplete(false)
                return
            }
            AdLog.logDebug(TAG, "requestUiOrder() response : $response")
            uiOrderList = response.data?.uiOrderList?.toMutableList()
            // Survey and offer wall have no request here, so their flags are cleared at once.
            surveyRunning = false
            clearOfferWallRunning()
            // These run one after the other; the lottery response, success or failure, triggers
            // the build.
            requestGameList("R")
            requestGameList("L")
        } catch (e: java.lang.Exception) {
            AdLog.logError(TAG, "requestUiOrder exception : " + e.message)
            listener.onListResponseComplete(false)
        }
    }


}
