/*
 * Runs a roulette event screen. Arguments and two background jobs fill the event and point state.
 * The try button either launches GameResultPostJob directly, when a trial point is set, or plays a
 * rewarded ad whose completion launches a ticket request. A waiting ticket shows a blinking start
 * button that posts the game result. startRouletteAnimation spins the wheel to the sector named by
 * winRouletteId, and showGameResultDialog queues the result dialog and handles its confirm and
 * retry results. Play is gated on an hour window and on ticket counters from rouletteData, and a
 * native banner is loaded alongside.
 */
package com.callenia.pointcu.ui.event.game

import android.os.Bundle
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.view.animation.RotateAnimation
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.lifecycleScope
import com.callenia.pointcu.CalleNiaState
import com.callenia.pointcu.R
import com.callenia.pointcu.advertise.AdMobManagerProvider
import com.callenia.pointcu.data.model.AdPlacement
import com.callenia.pointcu.data.model.PopcornAdType
import com.callenia.pointcu.data.model.event.BenefitEventData
import com.callenia.pointcu.ui.CalleNiaActivity
import com.callenia.pointcu.ui.base.AdvertiseBaseFragment
import com.callenia.pointcu.ui.dialog.DialogListener
import com.callenia.pointcu.ui.dialog.DialogType
import com.callenia.pointcu.ui.base.loadImage
import com.callenia.pointcu.util.AdLog
import com.igaworks.ssp.part.nativead.AdPopcornSSPNativeAd
import com.igaworks.ssp.part.nativead.binder.NAMViewBinder
import java.util.Calendar
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class EventRouletteFragment : AdvertiseBaseFragment(R.layout.callenia_fragment_roulette) {
    /**
     * Zero means no event id was passed; showAd, requestTicketDelayed and postGameResult treat
     * zero as missing.
     */
    var eventId: Int = 0
    /**
     * Stays null unless a non-empty "location" argument arrives. When set, it turns on the point
     * check in tryGame, lets postGameResult run without event data, and reports wins through
     * CalleNiaState.gameListener.
     */
    var location: String? = null
    /**
     * Read from arguments and only logged here.
     */
    private var totalCount: Int = 0
    var currentCount: Int = 0
    /**
     * Source for updateGameInfoAfterTry, which copies its win fields into rouletteData.
     */
    var tryResultData: BenefitEventData? = null
    /**
     * Holds the event settings and ticket counters that every gate below reads. While it is null,
     * isGameTime and hasTicket both return false, so the try button stays disabled.
     */
    var rouletteData : BenefitEventData? = null
    /**
     * Compared against trialPoint in tryGame when location is set.
     */
    var userPoint: Int = 0

    /**
     * Zero picks the first-try label in updateTryButtonText; any other value picks the re-try
     * label.
     */
    var trialCount = 0

    // xml
    private var rouletteBgImage: AppCompatImageView? = null
    private var rouletteImage: AppCompatImageView? = null
    private var rouletteTextImage: AppCompatImageView? = null
    private var roulettePinImage: AppCompatImageView? = null

    private var ticketStartText: AppCompatTextView? = null
    var ticketStartButton: AppCompatButton? = null
    /**
     * Built once in initViews and reused by refreshTicketAnimation each time the ticket start
     * button is shown.
     */
    private var blinkAnimation: AlphaAnimation? = null


    var tryButton: AppCompatButton? = null
    private var infoView: AppCompatTextView? = null


    /**
     * Destroyed in onDestroyView.
     */
    var nativeAd: AdPopcornSSPNativeAd? = null

    // 현재 각도
    private var rotationDegree = 0
    // 이전 각도
    private var oldRotationDegree = 0

    /**
     * Registered in onViewCreated with the fragment as lifecycle owner, so the dispatcher drops it
     * when the fragment is destroyed.
     */
    private val backPressCallback = BannerBackPressCallback(this)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            eventId = it.getInt("id")
            totalCount = it.getInt("totalCount")
            currentCount = it.getInt("currentCount")
            // An empty location string is treated like no location, so the field stays null.
            it.getString("location")?.let { location ->
                if (location.isNotEmpty()) this.location = location
            }
            AdLog.logDebug(logTag, "onViewCreated() id : $eventId, totalCount : $totalCount, currentCount: $currentCount, location : $location")
        }

        (activity as CalleNiaActivity?)?.setTitleText(getString(R.string.callenia_text_roulette))

        initViews()
        bindViews()

        // The game-info and point jobs run as separate coroutines and can finish in either order.
        // Both are cancelled with the fragment's lifecycle scope.
        lifecycleScope.launch {
            GameInfoRequestJob(this@EventRouletteFragment).execute()
        }

        AdLog.logWarn(logTag, "::requestMyPoint()")
        lifecycleScope.launch {
            MyPointRequestJob(this@EventRouletteFragment).execute()
        }

        requireActivity().onBackPressedDispatcher.addCallback(this, backPressCallback)
    }

    override fun onDestroyView() {
        // Destroys the banner before the view goes away. Any exception is only logged, so teardown
        // always reaches super.
        AdLog.logInfo(logTag, "::onDestroyView()")
        try {
            nativeAd?.destroy()
        } catch (e: Exception) {
            AdLog.logInfo(logTag, "[ADS] [BANNER] stopBanner exception : ${e.message}")
        }
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()

        // Covers a screen left open past the end hour. If the button was enabled but the current
        // hour is outside the window, play is switched off and the ticket start prompt is hidden,
        // as in startRouletteAnimation.
        if (tryButton?.isEnabled == true && !isGameTime()) {
            showError(getString(R.string.callenia_event_game_not_time))
            tryButton?.isEnabled = false
            AdLog.logDebug(logTag, "tryGame enable false (onResume)")
            checkTryButtonEnabled()
            ticketStartButton?.clearAnimation()
            ticketStartButton?.isInvisible = true
            ticketStartText?.isInvisible = true
        }
    }

    override fun showAd(completed: Boolean, caller: AdPlacement, type: PopcornAdType?) {
        AdLog.logInfo(logTag, "onEarnedReward $completed / $caller / $type")

        // Only a completed ad does anything here. The ticket request needs both an event id and
        // loaded event data; for example, eventId 0 with completed true shows the network error
        // and requests nothing.
        if (completed) {
            if (type == PopcornAdType.MOBIWITH_POPUP_SCRIPT) {
                // This ad type gets a 300 ms delay before the ticket request, dropped with the
                // screen; other types request it at once.
                lifecycleScope.launch {
                    delay(300)
                    requestTicketDelayed()
                }
            } else {
                if (eventId == 0
                    || rouletteData == null
                ) {
                    showError(getString(R.string.callenia_text_err_net))
                } else {
                    lifecycleScope.launch { requestTicketJob(this@EventRouletteFragment) }
                }
            }
        }
    }

    override fun onAdFinished(completed: Boolean) {
        AdLog.logInfo(logTag, "onShowAdvertise $completed")

        // A completed ad keeps the try button off while its ticket request runs. An unfinished one
        // re-enables it only inside the hour window and only when no unused ticket is waiting.
        tryButton?.isEnabled = !completed && isGameTime() && !hasCurrentTicket()
        checkTryButtonEnabled()
    }

    private fun initViews() {
        rootView.let {
            rouletteBgImage = it?.findViewById(R.id.callenia_iv_roulette_bg)
            rouletteImage = it?.findViewById(R.id.callenia_iv_roulette)
            roulettePinImage = it?.findViewById(R.id.callenia_iv_roulette_pin)
            rouletteTextImage = it?.findViewById(R.id.callenia_iv_roulette_bg_text)
            tryButton = it?.findViewById(R.id.callenia_btn_try_roulette)
            // Play starts disabled. updateTryButtonEnable or onAdFinished switch it on once event
            // data makes the gates pass.
            tryButton?.isEnabled = false
            AdLog.logDebug(logTag, "tryGame enable false (initViews)")
            checkTryButtonEnabled()

            tryButton?.setOnClickListener {
                tryGame()
            }

            ticketStartButton = it?.findViewById(R.id.callenia_btn_roulette_ticket_start)
            ticketStartText = it?.findViewById(R.id.callenia_tv_roulette_ticket_start)

            AnimationUtils.loadAnimation(activity, R.anim.callenia_anim_blink)
            // Fades from fully opaque to transparent over one second and back, repeating until
            // clearAnimation is called in the hide paths.
            blinkAnimation = AlphaAnimation(1.0f, 0.0f).apply {
                duration = 1000
                fillBefore = true
                repeatCount = Animation.INFINITE
                repeatMode = Animation.REVERSE
            }

            ticketStartButton?.setOnClickListener {
                // canUseTicket may itself disable this button and show an error when every ticket
                // is used.
                if (canUseTicket()) {
                    postGameResult("btnTicketStart")
                }
            }

            val testButton = it?.findViewById<AppCompatButton>(R.id.callenia_btn_test)
            testButton?.setOnClickListener {

            }

            infoView = it?.findViewById(R.id.callenia_tv_info)
            val infoButton = it?.findViewById<AppCompatImageView>(R.id.callenia_iv_info)
            // Each tap toggles the info text.
            infoButton?.setOnClickListener {
                if (infoView?.isVisible == true)
                    infoView?.isVisible = false
                else
                    infoView?.isVisible = true
            }
        }
    }

    /**
     * Loads the four wheel images from rouletteData's URLs, so call it after rouletteData is set.
     */
    fun updateRouletteImages() {
        AdLog.logDebug(logTag, "updateRouletteImage()")
        rouletteBgImage?.let {
            it.loadImage(rouletteData?.benefitBgImgUrl, null, "roulette bg")
        }
        rouletteImage?.let {
            it.loadImage(rouletteData?.rouletteImgUrl, null, "roulette img")
        }
        roulettePinImage?.let {
            it.loadImage(rouletteData?.roulettePinImgUrl, null, "roulette pin")
        }
        rouletteTextImage?.let {
            it.loadImage(rouletteData?.rouletteTextImgUrl, null, "roulette text")
        }
    }

    private fun bindViews() {
        val appKey: String = "YOUR_ADPOPCORN_APP_KEY"
        // The placement id for BANNER_ROULETTE comes from AdMobManagerProvider and is null when
        // the fragment has no activity.
        val placementId: String? = activity?.let {
            AdMobManagerProvider.getInstance(it).getAd(AdPlacement.BANNER_ROULETTE)
        }?.adKey


        nativeAd = rootView?.findViewById(R.id.callenia_adpopcorn_native_ad)

        AdLog.logDebug(logTag, "[ADS] [BANNER] updateNativeBanner() appKey : $appKey, placementId : $placementId, bannerAdPopcornSSPNativeAd : $nativeAd")

        nativeAd?.let { bannerAd ->
            bannerAd.post {
                bannerAd.setPlacementId(placementId)
                bannerAd.setPlacementAppKey(appKey)
                bannerAd.setNamViewBinder(
                    NAMViewBinder.Builder(R.id.callenia_gfp_native_simple_ad)
                        .timeoutMillis(10000)
                        .build()
                )
                AdLog.logWarn(logTag, "[ADS] [BANNER] updateNativeBanner() namViewBinder : ${bannerAd.namViewBinder}")
                bannerAd.setNativeAdEventCallbackListener(GameBannerAdListener(this, placementId))
                nativeAd?.loadAd()
            }
        }

    }

    fun postGameResult(from: String) {
        // && binds tighter than ||, so the job runs when location is set, or when both an event id
        // and event data exist. For example, location null, eventId 5 and rouletteData null shows
        // the network error.
        if (!location.isNullOrEmpty()
            || eventId != 0 && rouletteData != null
        ) {
            AdLog.logDebug(logTag, "postGameResult() from $from")
            lifecycleScope.launch { GameResultPostJob(this@EventRouletteFragment).execute() }
        } else showError(getString(R.string.callenia_text_err_net))
    }

    private fun tryGame() {
        val trialPoint = rouletteData?.trialPoint ?: 0
        // The point check applies only with a location: a trialPoint of 100 with userPoint 60
        // stops here with a point error.
        if (!location.isNullOrEmpty() && trialPoint > 0 && userPoint < (rouletteData?.trialPoint ?: 0)) {
            showError(getString(R.string.callenia_event_point_error))
            return
        }

        // 트라이 포인트가 없으면 티켓 플로우로 진입
        if (trialPoint <= 0) {
            AdLog.logDebug(logTag, "getTicket()")
            // With no ticket left to earn, play is switched off instead of starting an ad.
            if (!hasTicket()) {
                showError(getString(R.string.callenia_event_ticket_count_end))
                tryButton?.isEnabled = false
                AdLog.logDebug(logTag, "tryGame enable false (getTicket)")
                checkTryButtonEnabled()
                return
            }

            try {
                AdLog.logDebug(logTag, "getTicket() call startAdvertise")
                // The ticket is requested later from showAd once the reward is earned. A true
                // return here is only logged, and an exception from starting the ad is shown as an
                // error.
                val isPlaying = startAdvertise(AdPlacement.REQ_GAME_ROULETTE)
                if (isPlaying) {
                    AdLog.logError(logTag, "광고 오류 또는 준비 중....")
                }
            } catch (e: Exception) {
                showError(e.message)
            }
            return
        }

        // A positive trialPoint posts the game straight away, without an ad.
        postGameResult("tryGame")
    }

    /**
     * Sets the label and returns it, so showGameResultDialog can pass the same text to the result
     * dialog. Returns an empty string when the button is missing.
     */
    fun updateTryButtonText(): String {
        AdLog.logDebug(logTag, "updateTryButtonText()")
        if ((rouletteData?.trialPoint ?: 0) <= 0) {
            if (hasTicket()) {
                tryButton?.text = getString(R.string.callenia_event_roulette_ticket_get)
            } else {
                tryButton?.text = getString(R.string.callenia_event_game_end)
            }
        } else {
            if (trialCount == 0) {
                // format inserts rouletteData's trialPoint into the string resource.
                tryButton?.text = getString(R.string.callenia_event_game_trial_point).format(rouletteData?.trialPoint)
            } else {
                tryButton?.text = getString(R.string.callenia_event_game_re_trial_point).format(rouletteData?.trialPoint)
            }
        }
        return tryButton?.text?.toString() ?: ""
    }

    /**
     * Returns the raw eligibility, which ignores the hour window and waiting tickets, while the
     * button itself needs both as well. For example, trialPoint 0, ticketGetCount 3 of limit 3 and
     * ticketNoLimitYn "N" gives false.
     */
    fun updateTryButtonEnable(): Boolean {
        val trialPoint = rouletteData?.trialPoint ?: 0
        val enable = trialPoint > 0 || hasTicket() || rouletteData?.ticketNoLimitYn == "Y"
        AdLog.logDebug(logTag, "updateTryButtonEnable() trialPoint : $trialPoint, enable result : $enable")
        tryButton?.isEnabled = enable && isGameTime() && !hasCurrentTicket()
        checkTryButtonEnabled()
        return enable
    }

    fun checkTryButtonEnabled() {
        tryButton?.isEnabled
    }

    /**
     * Compares whole hours only. "09:30" to "18:00" allows hours 9 through 17, since the end hour
     * is exclusive. A missing start or end time allows play at any hour.
     */
    private fun isGameTime(): Boolean {
        if (rouletteData == null) return false
        if (rouletteData?.startTime.isNullOrEmpty() || rouletteData?.endTime.isNullOrEmpty()) return true

        val startHour = (rouletteData?.startTime?.split(":"))?.get(0)?.toInt() ?: 0
        val endHour = rouletteData?.endTime?.split(":")?.get(0)?.toInt() ?: 24
        val currHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        val isGameTime = (startHour <= currHour) && (currHour < endHour)
        AdLog.logDebug(logTag, "isGameTime() startHour $startHour, endHour : $endHour, currHour : $currHour, isGameHour : $isGameTime")
        return isGameTime
    }

    private fun requestTicketDelayed() {
        AdLog.logInfo(logTag, "[ADS] call delayed 300millis requestTicket()")
        if (eventId == 0
            || rouletteData == null
        ) {
            showError(getString(R.string.callenia_text_err_net))
            return
        }
        lifecycleScope.launch { requestTicketJob(this@EventRouletteFragment) }
    }

    /**
     * Checks whether another ticket can still be earned. Unlimited events always pass, and a fresh
     * event with all three counters at zero passes. Otherwise get must be below limit, so 2 of 3
     * passes and 3 of 3 does not. No data means false.
     */
    private fun hasTicket(): Boolean {
        rouletteData?.also {
            AdLog.logWarn(logTag, "checkTicketGet() get : ${it.ticketGetCount}, use : ${it.ticketUseCount}, limit : ${it.ticketLimitCount}")

            if (it.ticketNoLimitYn == "Y") return true // 무제한

            return (it.ticketUseCount == 0 && it.ticketLimitCount == 0 && it.ticketGetCount == 0)
                    || it.ticketGetCount < it.ticketLimitCount
        }
        return false
    }

    /**
     * Checks whether an earned ticket is waiting to be spent. With every counter zero it returns
     * false without side effects. Otherwise a positive ticketCurrentCount passes. When use equals
     * limit it also disables the start button and shows the count-end error, which can happen from
     * refreshTicketAnimation as well.
     */
    private fun canUseTicket(): Boolean {
        rouletteData?.also {
            AdLog.logWarn(logTag, "checkTicketUse() get : ${it.ticketGetCount}, uss : ${it.ticketUseCount}, limit : ${it.ticketLimitCount}")
            if (it.ticketUseCount != 0 || it.ticketLimitCount != 0 || it.ticketGetCount != 0) {
                if (it.ticketCurrentCount > 0) return true

                if (it.ticketUseCount == it.ticketLimitCount) {
                    ticketStartButton?.isEnabled = false
                    showError(getString(R.string.callenia_event_game_count_end))
                }
            }
        }
        return false
    }

    /**
     * A waiting ticket blocks the try button in updateTryButtonEnable and onAdFinished, leaving
     * the blinking start button as the way to play.
     */
    private fun hasCurrentTicket(): Boolean {
        val hasTicket = (rouletteData?.ticketCurrentCount ?: 0) > 0
        AdLog.logDebug(logTag, "hasTicket() $hasTicket")
        return hasTicket
    }

    /**
     * Shows and blinks the start button while canUseTicket holds. Otherwise it stops the blink and
     * hides the button and text, keeping their layout space.
     */
    fun refreshTicketAnimation() {
        if (canUseTicket()) {
            ticketStartButton?.also {
                it.isVisible = true
                AdLog.logDebug(logTag, "roulette ticket startAnimation visibility : ${it.visibility}")
                it.startAnimation(blinkAnimation)
            }
            ticketStartText?.isVisible = true
        } else {
            ticketStartButton?.clearAnimation()
            ticketStartButton?.isInvisible = true
            ticketStartText?.isInvisible = true
        }
    }

    fun startRouletteAnimation() {
        // Out of hours the spin is refused and the same hide steps as in onResume run.
        if (!isGameTime()) {
            showError(getString(R.string.callenia_event_game_not_time))
            tryButton?.isEnabled = false
            AdLog.logDebug(logTag, "tryGame enable false (startRouletteAnimation)")
            checkTryButtonEnabled()
            ticketStartButton?.clearAnimation()
            ticketStartButton?.isInvisible = true
            ticketStartText?.isInvisible = true
            return
        }

        // The winning sector is looked up by id; a missing id or list gives null.
        val item = rouletteData?.degreeList?.find { it.id == rouletteData?.winRouletteId }
        AdLog.logDebug(logTag, "::startRouletteAnimation : $item")

        if (item == null) {
            // Dismissing this error dialog requests a ticket again through requestTicketDelayed.
            showError(
                getString(R.string.callenia_text_err_net),
                object : DialogListener { // 재시도 버튼
                    override fun onDialogShown(type: DialogType) {}
                    override fun onDialogDismissed(type: DialogType) = requestTicketDelayed()
                }
            )
            return
        }

        // Sector width in degrees, wrapping past 360. Start 350 and end 20 give 30, start 40 and
        // end 100 give 60, and equal angles give 0.
        val degreeRange = if (item.startAngle > item.endAngle) (360 - item.startAngle) + item.endAngle else item.endAngle - item.startAngle
        // The landing point stays at least 5 degrees inside each sector edge. A sector narrower
        // than 10 degrees has no room for that, so the landing point is its middle.
        val degreeRandom =  if (degreeRange < 10) degreeRange / 2 else (5..(degreeRange-5)).random()
        // Adds six full turns, 2160 degrees, so every spin travels several revolutions before
        // landing.
        val degreeFix = 360 * 6

        // Kotlin's % keeps the sign, so a previous target of -2220 leaves -60 here. The new spin
        // starts where the wheel rests instead of jumping back to zero.
        oldRotationDegree = rotationDegree % 360
        // Negative degrees turn the wheel counter-clockwise. With startAngle 40 and an offset of
        // 20, the target is -2220, and its remainder of -60 is where the wheel stops.
        rotationDegree = -(degreeFix + item.startAngle + degreeRandom)

        AdLog.logDebug(logTag, "::startRoulette degreeOld : $oldRotationDegree, degree : $rotationDegree, degreeRange : $degreeRange, degreeRandom : $degreeRandom, result : ${rotationDegree % 360}")

        val rotateAnimation = RotateAnimation(
            oldRotationDegree.toFloat(),
            rotationDegree.toFloat(),
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f ).apply {
            // 60*60 gives a 3600 ms spin that slows toward the end. fillAfter keeps the wheel at
            // its final angle afterwards.
            duration = 60*60
            fillAfter = true
            interpolator = DecelerateInterpolator()
            setAnimationListener(SpinAnimationListener(this@EventRouletteFragment))
        }

        rouletteImage?.startAnimation(rotateAnimation)
    }

    fun showGameResultDialog() {
        dialogHelper?.also { helper ->
            val gainPoint = (rouletteData?.winningPoint
                ?: 0)
            val maxPoint = rouletteData?.maxPoint ?: 0
            // Both update calls run before the dialog is built, so the screen's try button and the
            // dialog get the same label and eligibility.
            val tryButtonText = updateTryButtonText()
            val tryButtonEnable = updateTryButtonEnable()
            val dialog = GameResultDialog().apply {
                arguments = Bundle().apply {
                    putInt("GameResultGainPoint", gainPoint)
                    putInt("GameResultMaxPoint", maxPoint)
                    putString("GameResultTryButtonText", tryButtonText)
                    putBoolean("GameResultTryButtonEnable", tryButtonEnable)
                }
            }
            // Nothing is queued when dialogHelper is null.
            helper.enqueue(dialog)
            helper.advance()
        }

        // Hosts that passed a location are told the winning point, or zero when none is set.
        if (!location.isNullOrEmpty()) {
            val gainPoint = (rouletteData?.winningPoint
                ?: 0)
            CalleNiaState.gameListener?.onGameComplete(gainPoint)
        }

        // Listeners are registered on each call, and FragmentManager replaces an earlier listener
        // under the same key. Confirm only copies the last try result into rouletteData.
        setFragmentResultListener("reqGameResultClickConfirm") { requestKey, bundle ->
            if (requestKey == "reqGameResultClickConfirm") {
                val result = bundle.getString("resultGameResultClickConfirm")
                AdLog.logDebug(logTag, "setFragmentResultListener GameResultDialog REQUEST_KEY_CONFIRM result : $result")

                updateGameInfoAfterTry()
            }
        }

        // Retry copies the result first so tryGame sees the updated event data. It then starts
        // another try through the same checks as the button.
        setFragmentResultListener("reqGameResultRetry") { requestKey, bundle ->
            if (requestKey == "reqGameResultRetry") {
                val result = bundle.getString("resultGameResultRetry")
                AdLog.logDebug(logTag, "setFragmentResultListener GameResultDialog REQUEST_KEY_RETRY result : $result")

                updateGameInfoAfterTry()
                // retry
                tryGame()
            }
        }
    }

    /**
     * Copies win id, winning point, max point and today point; ticket counters are not touched.
     * Nothing happens when either object is null.
     */
    fun updateGameInfoAfterTry() {
        AdLog.logInfo(logTag, "updateGameInfoAfterTry()")
        tryResultData?.also { result ->
            rouletteData?.apply {
                winRouletteId = result.winRouletteId
                winningPoint = result.winningPoint
                maxPoint = result.maxPoint
                todayPoint = result.todayPoint
            }
        }
    }

    companion object {
        var instanceCounter = 0
    }
}
