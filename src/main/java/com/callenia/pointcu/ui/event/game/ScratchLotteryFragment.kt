/*
 * Runs the screen for a scratch-card lottery event. On view creation it reads the event id, counts
 * and location from the arguments, binds the views and loads a native banner. It also launches
 * coroutines that fetch game info and the user's points. The start button either starts a rewarded
 * ad to earn a ticket, or hides itself and enables the scratch view when a ticket can be used. A
 * completed ad leads to a ticket request coroutine, and the scratch reveal listener ends a round
 * through postGameResult. Both ticket checks return false until event holds data.
 */
package com.callenia.pointcu.ui.event.game

import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope
import com.callenia.pointcu.R
import com.callenia.pointcu.advertise.AdMobManagerProvider
import com.callenia.pointcu.data.model.AdPlacement
import com.callenia.pointcu.data.model.PopcornAdType
import com.callenia.pointcu.data.model.event.BenefitEventData
import com.callenia.pointcu.ui.CalleNiaActivity
import com.callenia.pointcu.ui.base.AdvertiseBaseFragment
import com.callenia.pointcu.ui.widget.CalleNiaScratchTextView
import com.callenia.pointcu.ui.base.loadImage
import com.callenia.pointcu.util.AdLog
import com.igaworks.ssp.part.nativead.AdPopcornSSPNativeAd
import com.igaworks.ssp.part.nativead.binder.NAMViewBinder
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Calendar

/**
 * 복권형 이벤트 진행 화면
 */
class ScratchLotteryFragment : AdvertiseBaseFragment(R.layout.callenia_fragment_lottery) {

    companion object {
        private var staticCount: Int = 0
    }

    /**
     * While null, canGetTicket and canUseTicket both return false and isGameTime returns true.
     */
    var event: BenefitEventData? = null
    var pendingEvent: BenefitEventData? = null
    var playCount: Int = 0
    var eventId: Int = 0
    var location: String? = null

    /**
     * Read from the "totalCount" argument; Bundle.getInt gives 0 when the key is absent, and the
     * same applies to currentCount and eventId.
     */
    private var totalCount: Int = 0
    var currentCount: Int = 0

    var myPoint: Int = 0

    private var bgImage: AppCompatImageView? = null
    private var textImage: AppCompatImageView? = null
    private var descText: AppCompatTextView? = null
    private var scratchView: CalleNiaScratchTextView? = null
    private var startButton: AppCompatButton? = null

    var nativeAd: AdPopcornSSPNativeAd? = null


    private var gameStarted: Boolean = false
    /**
     * Looks up the scratch view from rootView on every call. When complete is true, the view's
     * retry runs first, tagged with the caller string. Enabling attaches a fresh
     * ScratchRevealListener bound to this fragment. Disabling only turns scratching off and leaves
     * any earlier listener in place.
     */
    fun setScratchEnabled(enable: Boolean, complete: Boolean? = null, s: String?) {
        scratchView = rootView?.findViewById(R.id.callenia_scratch)
        if (complete == true && scratchView != null) {
            scratchView!!.retry("updateStartButton($s)")
        }
        scratchView?.let {
            it.setEnableScratch(enable)
            if (enable) {
                it.setRevealListener(ScratchRevealListener(it, this))
            }
        }
    }

    private fun isGameTime(): Boolean {

        // Returns true when there is no event.
        event?: return true // # 방어로직

        // Only the hour before the first colon is parsed, so minutes are ignored. For "09:00" to
        // "18:00", hour 17 counts and hour 18 does not, because until excludes the end. A range
        // that crosses midnight, such as 22 to 2, is empty, so it returns false. A non-numeric
        // hour makes toInt throw NumberFormatException.
        if (event!!.startTime.isNotEmpty() && event!!.endTime.isNotEmpty()) {
            val startHour = event!!.startTime.split(":")[0].toInt()
            val endHour = event!!.endTime.split(":")[0].toInt()
            val currHour = Calendar.getInstance()[Calendar.HOUR_OF_DAY]
            val isGameHour = currHour in startHour until endHour
            AdLog.logDebug(logTag, "isGameTime() startHour $startHour, endHour : $endHour, currHour : $currHour, isGameHour : $isGameHour")

            return isGameHour
        }

        return true
    }

    private fun loadNativeBanner() {
        // Native Banner
        val adManager = activity?.let { AdMobManagerProvider.getInstance(it) }
        // The placement id is null when there is no activity or no ad is configured for
        // BANNER_LOTTERY, and it is passed on as is.
        val nativeBannerAd = adManager?.getAd(AdPlacement.BANNER_LOTTERY)
        val placementId = nativeBannerAd?.adKey
        val appKey = "YOUR_ADPOPCORN_APP_KEY"
        nativeAd = rootView?.findViewById<AdPopcornSSPNativeAd>(R.id.callenia_adpopcorn_native_ad)
        AdLog.logDebug(logTag, "[ADS] [BANNER] updateNativeBanner() appKey : $appKey, placementId : $placementId, bannerAdPopcornSSPNativeAd : $nativeAd")
        nativeAd?.let { adView ->
            adView.post {

                adView.setPlacementId(placementId)
                adView.setPlacementAppKey(appKey);
                with(adView) {
                    // NAMViewBinder
                    namViewBinder = NAMViewBinder.Builder(R.id.callenia_gfp_native_simple_ad)
                        .timeoutMillis(10000)
                        .build()
                }
                AdLog.logInfo(logTag, "[ADS] [BANNER] updateNativeBanner() namViewBinder : ${adView.namViewBinder}")
                adView.nativeAdEventCallbackListener = ScratchLotteryBannerAdListener(this@ScratchLotteryFragment,  placementId)
                nativeAd?.loadAd()
            }
        }
    }

    // 버튼 상태 업데이트
    fun updateStartButton(s: String? = null) {
        val enable = canUseTicket()
        AdLog.logDebug(logTag, "updateStartButton() from $s. enable : $enable")
        // If a ticket can be used, the button is hidden and enabling the scratch view is posted to
        // the button's parent, so it runs after the visibility change is laid out. Otherwise the
        // button shows, is enabled only if another ticket can still be earned, and scratching is
        // turned off.
        if (canUseTicket()) {
            AdLog.logInfo(logTag, "updateStartButton() scratch enable. btnStart : $startButton. btnStart?.visibility : ${startButton?.visibility}")
            startButton?.visibility = View.GONE
            AdLog.logDebug(logTag, "updateStartButton() scratch enable. btnStart : $startButton. btnStart?.visibility : ${startButton?.visibility}, isShow : ${startButton?.isShown}")
            // 부모 레이아웃 처리 후 스크래치 활성화
            (startButton?.parent as View?)?.post { enableScratch(s) }
        } else {
            AdLog.logWarn(logTag, "updateStartButton() scratch diable")
            startButton?.isEnabled = canGetTicket()
            startButton?.visibility = View.VISIBLE
            setScratchEnabled(false, false, null)
        }
        startButton?.requestLayout()
    }

    /**
     * Passes complete = true, so the scratch view's retry runs. The tag ends up wrapped twice, for
     * example "updateStartButton(updateStartButton(x))" for s = "x".
     */
    private fun enableScratch(s :String?): Unit = setScratchEnabled(enable = true, complete = true, "updateStartButton($s)")

    fun isGameStarted(): Boolean { return gameStarted }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)

        // 인자 파싱: id, totalCount, currentCount, location
        arguments?.let {
            eventId = it.getInt("id")
            totalCount = it.getInt("totalCount")
            currentCount = it.getInt("currentCount")
            var loc = it.getString("location")
            // An empty or missing location leaves the previous value, which is null on a fresh
            // fragment.
            if (loc != null && loc.isNotEmpty()) {
                location = loc
            }
            AdLog.logDebug(logTag, "onViewCreated() id : $eventId, totalCount : $totalCount, currentCount: $currentCount, location : $location")
        }

        (activity as CalleNiaActivity?)?.setTitleText(getString(R.string.callenia_text_lottery))

        // 상단 이미지/설명/버튼 바인딩
        bindViews()
        // Native Banner
        loadNativeBanner()

        // Game info and point requests run as two independent coroutines tied to the fragment
        // lifecycle, with no order between them.
        lifecycleScope.launch {
            requestGameInfoCoroutine(this@ScratchLotteryFragment)
        }

        AdLog.logInfo(logTag, "::requestMyPoint()")
        lifecycleScope.launch {
            requestMyPointCoroutine()
        }

        // 시스템 백버튼 콜백 등록
        requireActivity().onBackPressedDispatcher.addCallback(this, backCallback)
    }

    override fun onDestroyView() {
        AdLog.logError(logTag, "::onDestroyView()")
        // Native Banner
        try {
            // 광고 중지
            nativeAd?.destroy()

        } catch (e: Exception) {
            AdLog.logError(logTag, "[ADS] [BANNER] stopBanner exception : ${e.message}")
        }
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume. Outside the event hours an error dialog with GameDialogListener
        // is shown.
        if (isGameTime().not()) {
            showError(getString(R.string.callenia_event_game_not_time), GameDialogListener(this@ScratchLotteryFragment))
            return
        }
    }

    override fun showAd(complete: Boolean, caller: AdPlacement, type: PopcornAdType?) {
        AdLog.logError(logTag, "onEarnedReward $complete / $caller / $type")
        // Ads that were not completed only produce the log line above.
        if (complete) {
            // 광고 시청 완료 시 티켓 요청
            if (type == PopcornAdType.MOBIWITH_POPUP_SCRIPT) {
                // This ad type gets a 300 ms delay before the ticket request, dropped with the
                // screen; requestTicketDelayed re-checks eventId and event when it fires.
                lifecycleScope.launch {
                    delay(300L)
                    requestTicketDelayed()
                }
            } else if (eventId != 0 && event != null) {
                lifecycleScope.launch {
                    requestTicketCoroutine()
                }
            } else {
                showError(getString(R.string.callenia_text_err_net))
            }
        }
    }

    private fun requestTicketDelayed() {
        AdLog.logError(logTag, "[ADS] call delayed 300millis requestTicket()")
        // Re-checked here because the event state may have changed during the 300 ms delay.
        if (eventId != 0 && event != null) {
            lifecycleScope.launch {
                requestTicketCoroutine()
            }
        } else {
            showError(getString(R.string.callenia_text_err_net))
        }
    }

    override fun onAdFinished(advertiseUsed: Boolean) {
        AdLog.logError(logTag, "onShowAdvertise $advertiseUsed")
    }

    // ---------------------- UI ----------------------
    private fun bindViews() {
        bgImage = rootView?.findViewById(R.id.callenia_iv_lottery_bg)
        textImage = rootView?.findViewById(R.id.callenia_iv_lottery_bg_text)
        descText = rootView?.findViewById(R.id.callenia_tv_lottery_desc)

        startButton = rootView?.findViewById(R.id.callenia_btn_lottery_start)
        val infoIcon = rootView?.findViewById<AppCompatImageView>(R.id.callenia_iv_info)
        // Tapping the info icon toggles the description between VISIBLE and GONE.
        infoIcon?.setOnClickListener {
            if (descText?.visibility == View.VISIBLE) descText?.visibility = View.GONE
            else descText?.visibility = View.VISIBLE
        }
        // The initial enabled state is false if event has not been loaded yet.
        startButton?.isEnabled = canGetTicket()
        startButton?.setOnClickListener {
            AdLog.logDebug(logTag, "clicked visibility=${startButton?.visibility}, shown=${startButton?.isShown}")
            // 티켓 획득 가능 여부 확인
            if (canGetTicket().not()) {
                showError(getString(R.string.callenia_event_game_count_end))
                AdLog.logDebug(logTag, "tryGame enable false (getTicket)")
                return@setOnClickListener
            }

            // 보상형 광고 시작
            try {
                // A true result is only logged as an ad error or not-ready state. Exceptions from
                // starting the ad are shown to the user as their message.
                if (startAdvertise(AdPlacement.REQ_GAME_LOTTERY)) {
                    AdLog.logWarn(logTag, "광고 오류 또는 준비 중....")
                }
            } catch (e: Exception) {
                showError(e.message)
            }
        }
    }

    // 이벤트 정보의 배경/문구/스크래치 이미지 적용
    internal fun updateLotteryImages() {
        bgImage?.let { it.loadImage(event?.benefitBgImgUrl, null, "lottery bg") }
        textImage?.let { it.loadImage(event?.lotteryTextImgUrl, null, "lottery text") }
        // The scratch image is loaded only when hostCallback is set and both the URL and
        // hostContext are non-null.
        if (hostCallback != null) {
            val scratchImgUrl = event?.scratchImgUrl
            val context = hostContext
            if (scratchImgUrl != null && context != null) {
                scratchView = rootView?.findViewById(R.id.callenia_scratch)
                scratchView?.loadScratchImage(context, scratchImgUrl, ScratchDownloadListener(scratchImgUrl))
            }
        }
    }

    fun postGameResult() {
        // The started flag is cleared before the result is sent, so the next scratch starts
        // afresh.
        gameStarted = false

        // 위치값 또는 eventId/event가 있으면 결과 전송, 둘 다 없으면 오류 처리
        if (location.isNullOrEmpty().not() || (eventId != 0 && event != null)) {
            val from = "scratch reveal percent"
            AdLog.logDebug(logTag, "postGameResult() from $from")
            lifecycleScope.launch {
                postGameResultCoroutine(this@ScratchLotteryFragment)
            }
        } else {
            showError(getString(R.string.callenia_text_err_net))
        }
    }

    // ---------- UI helpers ----------
    private fun canGetTicket(): Boolean {
        val current = event ?: return false
        AdLog.logInfo(logTag, "checkTicketGet() get : ${current.ticketGetCount}, use : ${current.ticketUseCount}, limit : ${current.ticketLimitCount}")
        // A "Y" no-limit flag always allows earning a ticket.
        if (current.ticketNoLimitYn == "Y") { return true }
        // All three counts at zero is treated as a fresh event and allows a ticket. Otherwise get
        // 2 with limit 3 gives true, and get 3 with limit 3 gives false.
        if (current.ticketUseCount == 0 && current.ticketLimitCount == 0 && current.ticketGetCount == 0) return true
        return current.ticketGetCount < current.ticketLimitCount
    }

    private fun canUseTicket(): Boolean {
        val current = event ?: return false
        AdLog.logInfo(logTag, "checkTicketUse() get : ${current.ticketGetCount}, use : ${current.ticketUseCount}, limit : ${current.ticketLimitCount}, current : ${current.ticketCurrentCount}")
        // All three counts at zero means no ticket was ever earned, so scratching stays off.
        // Otherwise any remaining ticket, for example ticketCurrentCount 1, allows play.
        if (current.ticketUseCount == 0 && current.ticketLimitCount == 0 && current.ticketGetCount == 0) return false
        return current.ticketCurrentCount > 0
    }

    /**
     * Cleared again by postGameResult before the result is sent.
     */
    fun setGameStarted(): Unit { gameStarted = true }

    // ----------------------------
    // 시스템 백버튼 처리

    private val backCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // On the first back press the callback disables itself and re-dispatches, so the next
            // callback or the default back behaviour handles it. It is never re-enabled
            // afterwards.
            if (isEnabled) {
                isEnabled = false
                requireActivity().onBackPressedDispatcher.onBackPressed()
            }
        }
    }
}
