/*
 * Runs a scratch-lottery event screen. On view creation it reads the event id, counts and location
 * from the fragment arguments, binds views, starts a native banner and launches coroutines that
 * load game info and the user's points. Ticket counts held in eventInfo drive the UI: canGetTicket
 * decides whether the start button is enabled, and canUseTicket decides whether the scratch view
 * replaces it. Pressing start shows a rewarded ad, and a reward callback requests a ticket.
 * postGameResult clears the started flag and posts the result in a coroutine, while onResume
 * closes the game through an error dialog outside the event's hours.
 */
package com.callenia.pointcu.ui.event.game

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope
import com.callenia.pointcu.CalleNiaState
import com.callenia.pointcu.R
import com.callenia.pointcu.advertise.AdMobManagerProvider
import com.callenia.pointcu.data.model.AdPlacement
import com.callenia.pointcu.data.model.PopcornAdType
import com.callenia.pointcu.data.model.event.BenefitEventData
import com.callenia.pointcu.ui.base.BaseAdFragment
import com.callenia.pointcu.ui.base.loadImage
import com.callenia.pointcu.ui.widget.CalleNiaScratchTextView
import com.callenia.pointcu.util.AdLog
import com.igaworks.ssp.part.nativead.AdPopcornSSPNativeAd
import com.igaworks.ssp.part.nativead.binder.NAMViewBinder
import java.util.Calendar
import kotlinx.coroutines.launch

/**
 * Fields such as eventInfo, currentCount and myPoint are public, and the loader classes are handed
 * this fragment instance, so these fields are the state shared with them.
 */
class LotteryFragment : BaseAdFragment(R.layout.callenia_fragment_lottery) {

    private var benefitBgImage: AppCompatImageView? = null
    private var lotteryTextImage: AppCompatImageView? = null
    private var descriptionText: AppCompatTextView? = null
    private var startButton: AppCompatButton? = null
    private var scratchView: CalleNiaScratchTextView? = null
    private var nativeAd: AdPopcornSSPNativeAd? = null
    /**
     * Zero means no event id was given; ticket requests are refused while it is zero, and result
     * posting is too unless a location is set.
     */
    var eventId : Int = 0
    var location : String? = null
    var resultEventInfo : BenefitEventData? = null
    /**
     * While null, isGameTime returns true and both canUseTicket and canGetTicket return false.
     */
    var eventInfo : BenefitEventData? = null

    private var totalCount : Int = 0
    var currentCount : Int = 0
    var myPoint : Int = 0

    var scratchCount : Int = 0
    /**
     * Set by setGameStarted and cleared at the start of postGameResult.
     */
    private var gameStarted = false

    /**
     * Compares only the hour part, with the end hour exclusive: for "10:00" to "22:30" the hours
     * are 10 and 22, so 21:59 is inside and 22:15 is outside. Missing info or an empty time means
     * the game is always open. The hour field must parse as an integer.
     */
    fun isGameTime() : Boolean {
        val data = eventInfo ?: return true
        if(data.startTime.isEmpty() || data.endTime.isEmpty()) {
            return true
        } else {
            val startHour =  data.startTime.split(":")[0].toInt()
            val endHour = data.endTime.split(":")[0].toInt()
            val calendar = Calendar.getInstance()
            val hour24hrs = calendar.get(Calendar.HOUR_OF_DAY)
            val isInGameHour = startHour <= hour24hrs && hour24hrs < endHour
            AdLog.logDebug(logTag, "isGameTime() startHour $startHour, endHour : $endHour, currHour : $hour24hrs, isGameHour : $isInGameHour")
            return isInGameHour
        }
    }

    /**
     * Only logs the visibility change.
     */
    override fun setAdVisible(visibility : Boolean){
        AdLog.logError(logTag, "onShowAdvertise $visibility")
    }

    /**
     * Only reward callbacks act here; a non-reward callback just logs.
     */
    override fun showAdPopup(
        isReward : Boolean,
        caller: AdPlacement,
        rewardCaller: PopcornAdType?,
    ) {
        AdLog.logError(logTag, "onEarnedReward $isReward / $caller / $rewardCaller")
        if(isReward) {
            if(rewardCaller == PopcornAdType.MOBIWITH_POPUP_SCRIPT) {
                //스크립트 광고는 300ms 후에 티켓 요청
                Handler(Looper.getMainLooper()).postDelayed( {
                    requestTicketDelayed()
                }, 300L)
            } else {
                // The ticket loader needs both an event id and loaded event info; without them an
                // error dialog is shown instead.
                if(eventId != 0 && eventInfo != null) {
                    lifecycleScope.launch {
                        TicketLoader(this@LotteryFragment).requestTicket()
                    }
                } else {
                    showError(getString(R.string.callenia_text_err_net))
                }
            }
        }
    }

    /**
     * Does nothing for views that are not bound yet, and passes the URLs to loadImage even when
     * eventInfo is null.
     */
    fun updateImages() {
        benefitBgImage?.let {
            it.loadImage(eventInfo?.benefitBgImgUrl, "lottery bt")
        }

        lotteryTextImage?.let {
            it.loadImage(eventInfo?.lotteryTextImgUrl, "lottery text")
        }
    }

    override fun onDestroyView() {
        AdLog.logError(logTag, "onDestroyView()")
        // Any exception while destroying the native ad is caught and logged, so
        // super.onDestroyView still runs.
        try {
            nativeAd?.destroy()
        } catch(e : Exception) {
            AdLog.logError(logTag, "[ADS] [BANNER] stopBanner exception : ${e.message}")
        }
        super.onDestroyView()
    }

    override fun onDestroy() {
        AdLog.logError(logTag, "onDestroy()")
        // The game listener is told about the close when the fragment itself is destroyed, not
        // just its view.
        CalleNiaState.gameListener?.let { it.onGameClose() }
        super.onDestroy()
    }

    fun isGameStarted() = gameStarted

    override fun onResume() {
        super.onResume()
        // Checked on every resume, so returning to the screen after the end hour shows a dialog
        // whose listener closes the game.
        if(!isGameTime()) {
            val s = getString(R.string.callenia_event_game_not_time)
            showError(s, listener = GameCloseDialogListener(this))
        }

    }

    private fun requestTicketDelayed() {
        AdLog.logError(logTag, "[ADS] call delayed 300millis requestTicket()")
        if(eventId != 0 && eventInfo != null) {
            lifecycleScope.launch {
                TicketLoader(this@LotteryFragment).requestTicket()
            }
        } else {
            showError(getString(R.string.callenia_text_err_net))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Keys missing from the arguments read as 0, which leaves eventId at its unset value. A
        // blank location is ignored.
        arguments?.apply {
            eventId = getInt("id")
            totalCount = getInt("totalCount")
            currentCount = getInt("currentCount")
            getString("location")?.let {
                if(it.isNotEmpty()) {
                    location = it
                }
            }
            AdLog.logDebug(logTag, "onViewCreated() id : $eventId, totalCount : $totalCount, currentCount: $currentCount, location : $location")
        }
        // On a fresh fragment eventInfo is still null here, so bindViews leaves the start button
        // disabled until something re-evaluates it, as updateStartButton does.
        bindViews()
        loadNativeAd()
        // Game info and points load in two independent coroutines, so either may finish first.
        lifecycleScope.launch {
            GameInfoLoader(this@LotteryFragment).loadGameInfo()
        }

        AdLog.logInfo(logTag, "::requestMyPoint()")
        lifecycleScope.launch {
            MyPointLoader(this@LotteryFragment).loadMyPoint()
        }
    }

    private fun bindViews() {
        benefitBgImage = rootView?.findViewById(R.id.callenia_iv_lottery_bg)
        lotteryTextImage = rootView?.findViewById(R.id.callenia_iv_lottery_bg_text)
        descriptionText = rootView?.findViewById(R.id.callenia_tv_lottery_desc)
        startButton = rootView?.findViewById(R.id.callenia_btn_lottery_start)

        rootView?.findViewById<AppCompatImageView>(R.id.callenia_iv_info)?.setOnClickListener {
            // The info icon toggles the description between visible and gone.
            if(descriptionText?.visibility == View.VISIBLE) {
                descriptionText?.visibility = View.GONE
            } else {
                descriptionText?.visibility = View.VISIBLE
            }
        }

        startButton?.isEnabled = canGetTicket()
        startButton?.setOnClickListener {
            // Re-checked at click time because eventInfo may have changed since the button was
            // enabled.
            if(!canGetTicket()) {
                showError(getString(R.string.callenia_event_game_count_end))
                AdLog.logDebug(logTag, "tryGame enable false (getTicket)")
            } else {
                try {
                    // A true return is only logged as an ad error or the ad still loading. An
                    // exception is shown to the user as an error dialog with its message.
                    if(startAdvertise(AdPlacement.REQ_GAME_LOTTERY)) {
                        AdLog.logWarn(logTag, "광고 오류 또는 준비 중....")
                    }
                } catch (e: Exception) {
                    showError(e.message)
                }
            }
        }
    }

    private fun setupNativeBanner(bannerNativeAd: AdPopcornSSPNativeAd, placementId : String) {
        //setPlacementAppKey 는 popcornssp 앱채널 키
        //setPlacementId 는 popcornssp 광고유닛 키
        bannerNativeAd.setPlacementId(placementId)
        bannerNativeAd.setPlacementAppKey("YOUR_ADPOPCORN_APP_KEY")
        // The binder waits up to 10000 ms for the native ad view and keeps observing while the app
        // is in the background.
        val namViewBinder = NAMViewBinder.Builder(R.id.callenia_gfp_native_simple_ad)
            .timeoutMillis(10000)
            .activateObservingOnBackground(true)
            .build()

        bannerNativeAd.setNamViewBinder(namViewBinder)
        AdLog.logInfo(logTag, "[ADS] [BANNER] updateNativeBanner() namViewBinder : ${bannerNativeAd.namViewBinder}")

        bannerNativeAd.setNativeAdEventCallbackListener(LotteryBannerAdListener(this, placementId))
        // Loads through the nativeAd field, which loadNativeAd set to the same view it passes in
        // here.
        nativeAd?.let {
            it.loadAd()
        }
    }

    /**
     * True only when the counts are not all zero and ticketCurrentCount is above zero. For
     * example, get 2, use 1, limit 3 and current 1 gives true, while current 0 gives false
     * whatever the other counts are.
     */
    fun canUseTicket() : Boolean {
        eventInfo?.let {
            AdLog.logInfo(logTag, "checkTicketUse() get : ${it.ticketGetCount}, use : ${it.ticketUseCount}, limit : ${it.ticketLimitCount}, current : ${it.ticketCurrentCount}")
            if(it.ticketUseCount == 0 && it.ticketLimitCount == 0 && it.ticketGetCount == 0) {
                return false
            } else {
                if(it.ticketCurrentCount > 0) {
                    return true
                } else {
                    if(it.ticketUseCount >= it.ticketLimitCount) {
                        return false
                    } else {
                        return false
                    }
                }
            }
        }
        return false
    }

    /**
     * A no-limit flag of "Y" or all-zero counts allow a ticket. Otherwise get must stay below
     * limit, so get 3 with limit 3 gives false.
     */
    fun canGetTicket() : Boolean {
        eventInfo?.let {
            AdLog.logInfo(logTag, "checkTicketGet() get : ${it.ticketGetCount}, use : ${it.ticketUseCount}, limit : ${it.ticketLimitCount}")
            if(it.ticketNoLimitYn == "Y") {
                return true
            } else {
                if(it.ticketUseCount == 0 && it.ticketLimitCount == 0 && it.ticketGetCount == 0) {
                    return true
                } else {
                    return it.ticketGetCount < it.ticketLimitCount
                }
            }
        }
        return false
    }

    fun updateScratchView(enable: Boolean, reset: Boolean? = false, msg: String?) {
        // Looks the scratch view up again on every call. The reveal listener is attached only when
        // scratching is enabled, and the view is reset only when reset is exactly true.
        scratchView = rootView?.findViewById(R.id.callenia_scratch)
        if (reset == true) scratchView?.retry("updateStartButton($msg)")
        scratchView?.apply {
            setEnableScratch(enable)
            if(enable) {
                setRevealListener(ScratchRevealBinder(this, this@LotteryFragment))
            }
        }
    }

    /**
     * The parameter shadows the fragment's logTag, so logging uses this.logTag and the parameter
     * only names the caller.
     */
    fun updateStartButton(logTag : String){
        val enable = canUseTicket()
        AdLog.logDebug(this.logTag, "updateStartButton() from $logTag. enable : $enable")
        // In scratch mode the start button is hidden and the scratch view is enabled and reset.
        if (canUseTicket()) {
            AdLog.logDebug(this.logTag, "updateStartButton() scratch enable. btnStart : ${startButton}")
            startButton?.visibility = View.GONE
            updateScratchView(true, true, "updateStartButton(CU-$logTag)")
        } else {
            AdLog.logWarn(this.logTag, "updateStartButton() scratch diable")
            // Otherwise the start button is shown, enabled according to canGetTicket, and
            // scratching is disabled without a reset.
            startButton?.isEnabled = canGetTicket()
            startButton?.visibility = View.VISIBLE
            updateScratchView(false, msg = null)
        }
        startButton?.requestLayout()
    }

    fun setGameStarted() {
        gameStarted = true
    }

    fun postGameResult() {
        val from = "scratch reveal percent"

        // The flag is cleared before the checks, so it is false even when the post is refused.
        gameStarted = false
        // Refuses only when there is no location and also no event id or no event info; with a
        // location, the result is posted even without an event id.
        if(location.isNullOrEmpty() && (eventId == 0 || eventInfo == null)) {
            showError(getString(R.string.callenia_text_err_net))
        } else {
            AdLog.logDebug(logTag, "postGameResult() from $from")
            lifecycleScope.launch {
                postGameResultJob(this@LotteryFragment)
            }
        }
    }

    private fun loadNativeAd() {
        // The placement id comes from the ad manager's BANNER_ROULETTE_VIEW entry. The fixed id is
        // used when there is no activity or no matching ad.
        val placementId: String = activity?.let {
            AdMobManagerProvider.getInstance(it).getAd(AdPlacement.BANNER_ROULETTE_VIEW)?.adKey
        } ?: "YOUR_ADPOPCORN_PLACEMENT_ID"

        val appKey = "YOUR_ADPOPCORN_APP_KEY"

        nativeAd = (rootView?.findViewById(R.id.callenia_adpopcorn_native_ad))
        AdLog.logDebug(logTag, "[ADS] [BANNER] updateNativeBanner() appKey : $appKey, placementId : $placementId, bannerAdPopcornSSPNativeAd : $nativeAd")

        // Setup is posted to the ad view's queue, so it runs after the view is attached rather
        // than during onViewCreated.
        nativeAd?.let { ad -> ad.post { setupNativeBanner(ad, placementId) } }

    }

    companion object {
        private var sessionCounter = 0
    }

}
