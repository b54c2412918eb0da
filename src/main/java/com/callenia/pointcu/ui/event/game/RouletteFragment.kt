/*
 * Runs a roulette event game screen. It reads the event id, ticket counts and location from the
 * fragment arguments, wires the views, sets up a native banner ad, and launches coroutines that
 * request the game info and the user's point balance. The `event` field is the shared state that
 * the game-hour, ticket and winning-slice checks all read. Pressing the try button either spends
 * trial points by posting a game result or, when the trial cost is zero or less, starts a rewarded
 * ad whose earned-reward callback requests a ticket. The spin is a RotateAnimation that stops
 * inside the winning slice, and GameAnimationListener is attached to it.
 */
package com.callenia.pointcu.ui.event.game

import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.view.animation.RotateAnimation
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
import com.callenia.pointcu.util.AdLog
import com.igaworks.ssp.part.nativead.AdPopcornSSPNativeAd
import com.igaworks.ssp.part.nativead.binder.NAMViewBinder
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Calendar

class RouletteFragment : BaseAdFragment(R.layout.callenia_fragment_roulette) {

    /**
     * While this is null, isGameTime, canGetTicket, canUseTicket and hasTicket all return false,
     * and postGameResult without a location shows a network error.
     */
    var event: BenefitEventData? = null
    var pendingEvent: BenefitEventData? = null
    /**
     * Read only by updateTryButtonText: 0 selects the first-try text, and any other value selects
     * the retry text.
     */
    var trialRound = 0
    var eventId = 0
    /**
     * Only assigned from a non-empty argument, so it is either null or non-empty. When it is set,
     * a paid try checks myPoint first and postGameResult skips the eventId/event check.
     */
    var location: String? = null
    private var totalCount = 0
    var currentCount = 0
    /**
     * Compared with event.trialPoint before a paid try, but only when a location is set.
     */
    var myPoint = 0
    private var bgImageView: AppCompatImageView? = null
    private var rouletteImageView: AppCompatImageView? = null
    private var pinImageView: AppCompatImageView? = null
    private var textImageView: AppCompatImageView? = null
    var ticketStartButton: AppCompatButton? = null
    private var ticketStartText: AppCompatTextView? = null
    private var blinkAnimation: AlphaAnimation? = null
    var tryButton: AppCompatButton? = null
    private var infoText: AppCompatTextView? = null
    private var nativeAd: AdPopcornSSPNativeAd? = null
    /**
     * degree holds the last target angle, which is negative. degreeOld is that angle modulo 360,
     * so the next spin starts where the wheel last stopped.
     */
    private var degree = 0
    private var degreeOld = 0

    override fun onViewCreated(view: android.view.View, savedInstanceState: android.os.Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without arguments, the id and counts stay 0 and location stays null.
        arguments?.let { args ->
            eventId = args.getInt("id")
            totalCount = args.getInt("totalCount")
            currentCount = args.getInt("currentCount")
            args.getString("location")?.let { loc ->
                if (loc.isNotEmpty()) location = loc
            }
            AdLog.logDebug(logTag, "onViewCreated() id : $eventId, totalCount : $totalCount, currentCount: $currentCount, location : $location")
        }

        initViews()
        setupNativeAd()
        // The game-info and point requests run as separate coroutines, so neither waits for the
        // other.
        lifecycleScope.launch { requestGameInfo() }
        AdLog.logInfo(logTag, "::requestMyPoint()")
        lifecycleScope.launch { requestMyPoint() }
    }

    override fun onDestroy() {
        AdLog.logError(logTag, "onDestroy()")
        // Tells the registered game listener, if there is one, that the game closed before the
        // fragment is torn down.
        CalleNiaState.gameListener?.onGameClose()
        super.onDestroy()
    }

    override fun onDestroyView() {
        AdLog.logError(logTag, "onDestroyView()")
        // An exception from the ad SDK is logged here so that super.onDestroyView still runs.
        try {
            nativeAd?.destroy()
        } catch (e: Exception) {
            AdLog.logError(logTag, "[ADS] [BANNER] stopBanner exception : ${e.message}")
        }
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Rechecks the hour on return to the screen: if the button is enabled but the event hours
        // have passed, the button is disabled and the ticket blink is hidden, as in
        // startRouletteAnimation's out-of-hours branch.
        if (tryButton?.isEnabled == true && !isGameTime()) {
            showError(getString(R.string.callenia_event_game_not_time))
            tryButton?.isEnabled = false
            AdLog.logDebug(logTag, "tryGame enable false (onResume)")
            checkTryButtonEnabled()
            ticketStartButton?.clearAnimation()
            ticketStartButton?.visibility = View.INVISIBLE
            ticketStartText?.visibility = View.INVISIBLE
        }
    }

    override fun showAdPopup(earned: Boolean, caller: AdPlacement, adType: PopcornAdType?) {
        AdLog.logError(logTag, "onEarnedReward $earned / $caller / $adType")
        // When the reward was not earned, nothing happens.
        if (earned) {
            if (adType == PopcornAdType.MOBIWITH_POPUP_SCRIPT) {
                // For this ad type the ticket request runs on the main thread 300 ms later, unless
                // the screen is destroyed first. It then makes the same eventId and event check as
                // the other branch.
                lifecycleScope.launch {
                    delay(300)
                    requestTicketDelayed()
                }
            } else {
                // A ticket is requested only when both an event id and loaded event data exist.
                if (eventId == 0 || event == null) showError(getString(R.string.callenia_text_err_net))
                else lifecycleScope.launch { requestTicket() }
            }
        }
    }

    override fun setAdVisible(show: Boolean) {
        AdLog.logError(logTag, "onShowAdvertise $show")
        // The button is disabled while an ad shows. Afterwards it is enabled only inside the event
        // hours and while no ticket is held, because a held ticket is spent through the ticket
        // start button instead.
        tryButton?.isEnabled = !show && isGameTime() && !hasTicket()
        checkTryButtonEnabled()
    }

    // Only reads the button state; nothing is logged
    fun checkTryButtonEnabled() {
        tryButton?.isEnabled
    }

    fun updateTicketStartAnimation() {
        // canUseTicket can itself disable the ticket button and show an error once every ticket is
        // used.
        if (canUseTicket()) {
            ticketStartButton?.visibility = android.view.View.VISIBLE
            ticketStartButton?.let {
                AdLog.logDebug(logTag, "roulette ticket startAnimation visibility : ${it.visibility}")
                it.startAnimation(blinkAnimation)
            }
            ticketStartText?.visibility = android.view.View.VISIBLE
        } else {
            ticketStartButton?.clearAnimation()
            ticketStartButton?.visibility = android.view.View.INVISIBLE
            ticketStartText?.visibility = android.view.View.INVISIBLE
        }
    }

    fun updateTryButtonText(): String {
        AdLog.logDebug(logTag, "updateTryButtonText()")
        val trialPoint = event?.trialPoint ?: 0
        // A free or missing trial cost shows either the get-ticket text or the game-end text. A
        // positive cost is formatted into the first-try or retry text. The method returns the text
        // it set, or "" when there is no button.
        if (trialPoint <= 0) {
            if (canGetTicket()) tryButton?.text = getString(R.string.callenia_event_roulette_ticket_get)
            else tryButton?.text = getString(R.string.callenia_event_game_end)
        } else {
            if (trialRound == 0) tryButton?.text = String.format(getString(R.string.callenia_event_game_trial_point), event?.trialPoint)
            else tryButton?.text = String.format(getString(R.string.callenia_event_game_re_trial_point), event?.trialPoint)
        }
        return tryButton?.text?.toString() ?: ""
    }

    fun updateTryButtonEnable(): Boolean {
        val trialPoint = event?.trialPoint ?: 0
        // False only when the trial is free, no ticket can be obtained, and ticketNoLimitYn is not
        // "Y". Example: trialPoint 0, get 3, limit 3, flag "N" gives false. The returned value
        // ignores the game hour and held tickets, but the button state includes them.
        val enable = !(trialPoint <= 0 && !canGetTicket() && event?.ticketNoLimitYn != "Y")
        AdLog.logDebug(logTag, "updateTryButtonEnable() trialPoint : $trialPoint, enable result : $enable")
        tryButton?.isEnabled = enable && isGameTime() && !hasTicket()
        checkTryButtonEnabled()
        return enable
    }

    fun updateRouletteImages() {
        AdLog.logDebug(logTag, "updateRouletteImage()")
        // The background, wheel, pin and text images each come from their own URL on the event.
        bgImageView?.let { it.loadImage(event?.benefitBgImgUrl, "roulette bg") }
        rouletteImageView?.let { it.loadImage(event?.rouletteImgUrl, "roulette img") }
        pinImageView?.let { it.loadImage(event?.roulettePinImgUrl, "roulette pin") }
        textImageView?.let { it.loadImage(event?.rouletteTextImgUrl, "roulette text") }
    }

    private fun requestTicketDelayed() {
        AdLog.logError(logTag, "[ADS] call delayed 300millis requestTicket()")
        if (eventId == 0 || event == null) showError(getString(R.string.callenia_text_err_net))
        else lifecycleScope.launch { requestTicket() }
    }

    fun startRouletteAnimation() {
        if (!isGameTime()) {
            showError(getString(R.string.callenia_event_game_not_time))
            tryButton?.isEnabled = false
            AdLog.logDebug(logTag, "tryGame enable false (startRouletteAnimation)")
            checkTryButtonEnabled()
            ticketStartButton?.clearAnimation()
            ticketStartButton?.visibility = View.INVISIBLE
            ticketStartText?.visibility = View.INVISIBLE
            return
        }
        // The winning slice is the first degreeList entry whose id equals winRouletteId. If no
        // entry matches, an error is shown with DelayedFinishListener and nothing spins.
        val roulette = event?.let { e -> e.degreeList.firstOrNull { it.id == e.winRouletteId } }
        AdLog.logDebug(logTag, "::startRouletteAnimation : $roulette")
        if (roulette == null) {
            showError(getString(R.string.callenia_text_err_net), DelayedFinishListener(this@RouletteFragment))
            return
        }
        // Slice width, which handles a slice wrapping past 0°. Start 340 and end 20 give 360 - 340
        // + 20 = 40; start 90 and end 135 give 45.
        val degreeRange = if (roulette.startAngle > roulette.endAngle) 360 - roulette.startAngle + roulette.endAngle
        else roulette.endAngle - roulette.startAngle
        // This keeps a 5° margin from each edge of the winning slice so the pin never stops on a
        // boundary. A slice narrower than 10° has no room for the margins, so the pin stops at its
        // middle.
        val degreeRandom = if (degreeRange < 10) degreeRange / 2 else (5..degreeRange - 5).random()
        // Starts from the angle that fillAfter left on screen. The first spin starts from 0.
        degreeOld = degree % 360
        // 2160 is six full turns, plus the slice start and the offset, negated so the wheel turns
        // counterclockwise. Example: startAngle 90 and offset 20 give -2270; -2270 % 360 is -110,
        // which becomes the next degreeOld.
        degree = -(2160 + roulette.startAngle + degreeRandom)
        AdLog.logDebug(
            logTag, "::startRoulette degreeOld : $degreeOld, degree : $degree, degreeRange : $degreeRange, degreeRandom : $degreeRandom, result : ${degree % 360}"
        )
        val rotateAnimation = RotateAnimation(
            degreeOld.toFloat(),
            degree.toFloat(),
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        ).apply {
            // The wheel spins for 3.6 s and slows down toward the end. fillAfter keeps the wheel
            // at the final angle instead of snapping back.
            duration = 3600
            fillAfter = true
            interpolator = DecelerateInterpolator()
            setAnimationListener(GameAnimationListener(this@RouletteFragment))
        }
        rouletteImageView?.startAnimation(rotateAnimation)
    }

    private fun hasTicket(): Boolean {
        // True only when ticketCurrentCount is above 0.
        val has = event?.ticketCurrentCount?.let { it > 0 } ?: false
        AdLog.logDebug(logTag, "hasTicket() $has")
        return has
    }

    private fun initViews() {
        bgImageView = rootView?.findViewById(R.id.callenia_iv_roulette_bg)
        rouletteImageView = rootView?.findViewById(R.id.callenia_iv_roulette)
        pinImageView = rootView?.findViewById(R.id.callenia_iv_roulette_pin)
        textImageView = rootView?.findViewById(R.id.callenia_iv_roulette_bg_text)

        tryButton = rootView?.findViewById(R.id.callenia_btn_try_roulette)
        // The button starts disabled and is enabled only by the later update calls.
        tryButton?.isEnabled = false
        AdLog.logDebug(logTag, "tryGame enable false (initViews)")
        checkTryButtonEnabled()
        tryButton?.setOnClickListener {
            val trialPoint = event?.trialPoint ?: 0
            // Points are checked on the device only when a location is set. Without a location, a
            // paid try goes straight to postGameResult.
            if (!location.isNullOrEmpty() && trialPoint > 0) {
                if (myPoint < (event?.trialPoint ?: 0)) {
                    showError(getString(R.string.callenia_event_point_error))
                    return@setOnClickListener
                }
            }
            // A free trial needs an obtainable ticket. The ticket then comes through the rewarded
            // ad for REQ_GAME_ROULETTE and showAdPopup.
            if (trialPoint <= 0) {
                if (!canGetTicket()) {
                    showError(getString(R.string.callenia_event_ticket_count_end))
                    tryButton?.isEnabled = false
                    AdLog.logDebug(logTag, "tryGame enable false (getTicket)")
                    checkTryButtonEnabled()
                    return@setOnClickListener
                }
                try {
                    // 후처리 혜택받기 광고 실행
                    if (startAdvertise(AdPlacement.REQ_GAME_ROULETTE)) AdLog.logWarn(logTag, "광고 오류 또는 준비 중....")
                } catch (e: Exception) {
                    showError(e.message)
                }
            } else {
                postGameResult("tryGame")
            }
        }

        ticketStartButton = rootView?.findViewById(R.id.callenia_btn_roulette_ticket_start)
        ticketStartText = rootView?.findViewById(R.id.callenia_tv_roulette_ticket_start)
        AnimationUtils.loadAnimation(activity, R.anim.callenia_anim_blink)
        // Fades from fully visible to invisible over 1 s and then reverses, repeating forever, so
        // one blink takes 2 s.
        blinkAnimation = AlphaAnimation(1.0f, 0.0f)
        blinkAnimation?.apply {
            duration = 1000
            fillBefore = true
            repeatCount = Animation.INFINITE
            repeatMode = Animation.REVERSE
        }
        ticketStartButton?.setOnClickListener {
            // The ticket button posts a result only while a ticket can be used.
            if (canUseTicket()) {
                postGameResult("btnTicketStart")
            }
        }

        rootView?.findViewById<AppCompatButton>(R.id.callenia_btn_test)?.setOnClickListener {
        }

        infoText = rootView?.findViewById(R.id.callenia_tv_info)
        // The info icon toggles the info text between VISIBLE and GONE.
        rootView?.findViewById<AppCompatImageView>(R.id.callenia_iv_info)?.setOnClickListener {
            infoText?.let {
                if (it.visibility == View.VISIBLE) it.visibility = View.GONE
                else it.visibility = View.VISIBLE
            }
        }
    }

    fun postGameResult(from: String) {
        // With a location set, the request goes ahead even when eventId is 0 or the event is
        // missing.
        if (location.isNullOrEmpty() && (eventId == 0 || event == null)) {
            showError(getString(R.string.callenia_text_err_net))
        } else {
            AdLog.logDebug(logTag, "postGameResult() from $from")
            // Delegates to the suspend overload in the fragment's lifecycle scope, so the request
            // is cancelled if the fragment is destroyed.
            lifecycleScope.launch { postGameResult() }
        }
    }

    private fun canGetTicket(): Boolean {
        val e = event ?: return false
        AdLog.logInfo(logTag, "checkTicketGet() get : ${e.ticketGetCount}, use : ${e.ticketUseCount}, limit : ${e.ticketLimitCount}")
        // The no-limit flag always allows getting a ticket.
        if (e.ticketNoLimitYn == "Y") return true
        // All counts at zero also allows getting a ticket.
        if (e.ticketUseCount == 0 && e.ticketLimitCount == 0 && e.ticketGetCount == 0) return true
        // Example: get 2 and limit 3 give true; get 3 and limit 3 give false.
        if (e.ticketGetCount < e.ticketLimitCount) return true
        return false
    }

    private fun canUseTicket(): Boolean {
        event?.let { e ->
            AdLog.logInfo(logTag, "checkTicketUse() get : ${e.ticketGetCount}, uss : ${e.ticketUseCount}, limit : ${e.ticketLimitCount}")
            // All counts at zero means there is no ticket to use.
            if (e.ticketUseCount == 0 && e.ticketLimitCount == 0 && e.ticketGetCount == 0) return false
            if (e.ticketCurrentCount > 0) return true
            // When every allowed ticket is used, this disables the ticket button and shows an
            // error as a side effect, and still returns false.
            if (e.ticketUseCount == e.ticketLimitCount) {
                ticketStartButton?.isEnabled = false
                showError(getString(R.string.callenia_event_game_count_end))
            }
        }
        return false
    }


    private fun isGameTime(): Boolean {
        val e = event ?: return false
        var isGameHour = true
        // With either time empty, any hour counts as game time.
        if (e.startTime.isNotEmpty() && e.endTime.isNotEmpty()) {
            // Only the hour before the first ':' is parsed, so minutes are ignored and the end
            // hour is exclusive. Example: "09:30" to "18:00" allows hours 9 through 17, so 18:05
            // is outside.
            val startHour = e.startTime.split(":")[0].toInt()
            val endHour = e.endTime.split(":")[0].toInt()
            val currHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
            isGameHour = startHour <= currHour && currHour < endHour
            AdLog.logDebug(logTag, "isGameTime() startHour $startHour, endHour : $endHour, currHour : $currHour, isGameHour : $isGameHour")
        }
        return isGameHour
    }

    private fun setupNativeAd() {
        // get placementId
        val placementId = this.activity?.let { context -> AdMobManagerProvider.getInstance(context).getAd(AdPlacement.BANNER_ROULETTE_VIEW)?.adKey }
            ?: "YOUR_PLACEMENT_ID"
        val appKey = "YOUR_APP_KEY"

        // (1) native Ad  Widget
        nativeAd = this.rootView?.findViewById(R.id.callenia_adpopcorn_native_ad)

        AdLog.logDebug(logTag, "[ADS] [BANNER] updateNativeBanner() appKey : $appKey, placementId : $placementId, bannerAdPopcornSSPNativeAd : $nativeAd")

        // set up the banner on the view's message queue
        nativeAd?.let { ad ->
            ad.post {
                setupNativeBanner(ad, placementId)
            }
        }

    }

    private fun setupNativeBanner(ad: AdPopcornSSPNativeAd, placementId: String) {
        // (4) set AdPlacementId
        ad.setPlacementId(placementId)

        // (4-1) set AppKey
        ad.setPlacementAppKey("YOUR_APP_KEY")

        // InApp Native에 적용 될 요소에 대응하는 xml의 id를 넣어주시면 됩니다.
        val builder = NAMViewBinder.Builder(R.id.callenia_gfp_native_simple_ad)
            .timeoutMillis(10000)
            .activateObservingOnBackground(true)

        // The binder and the callback listener are set before loading, so load results reach
        // BannerAdListener with this fragment and the placement id.
        ad.setNamViewBinder(builder.build())
        AdLog.logInfo(logTag, "[ADS] [BANNER] updateNativeBanner() namViewBinder : ${ad.namViewBinder}")

        // (5) Setting AdPopcornSSPNativeAd CallbackListener
        ad.setNativeAdEventCallbackListener(BannerAdListener(this, placementId))

        // (7) loadAd Method
        nativeAd?.loadAd()
    }

    companion object {
        @JvmField
        var sRequestCode = 0
    }
}
