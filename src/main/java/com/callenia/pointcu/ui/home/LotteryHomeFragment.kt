/*
 * Runs the home lottery screen, where the start button launches a rewarded ad. When showAd reports
 * an earned reward, the scratch layer is enabled, the button is hidden and the texts switch to the
 * lottery guide. launchMissionTicketRequest then clears requestPending and runs
 * confirmMissionTicket in the lifecycle scope. A native banner is loaded when the view is created
 * and destroyed in onDestroyView.
 */
package com.callenia.pointcu.ui.home

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope
import com.callenia.pointcu.R
import com.callenia.pointcu.advertise.AdMobManagerProvider
import com.callenia.pointcu.data.model.AdPlacement
import com.callenia.pointcu.data.model.PopcornAdType
import com.callenia.pointcu.ui.base.AdvertiseBaseFragment
import com.callenia.pointcu.ui.widget.CalleNiaScratchTextView
import com.callenia.pointcu.util.AdLog
import com.igaworks.ssp.part.nativead.AdPopcornSSPNativeAd
import com.igaworks.ssp.part.nativead.binder.NAMViewBinder
import kotlinx.coroutines.launch

/**
 * 홈 복권 Fragment.
 */
class LotteryHomeFragment : AdvertiseBaseFragment(R.layout.callenia_fragment_home_lottery) {

    //region Views
    private var messageView: AppCompatTextView? = null
    private var guideView: AppCompatTextView? = null
    private var startButton: AppCompatButton? = null
    //endregion

    private var requestPending = false
    /**
     * Internal so other classes in the module can reach them; nativeAd is bound in
     * loadNativeBanner and destroyed in onDestroyView.
     */
    internal var nativeAd: AdPopcornSSPNativeAd? = null
    /**
     * Becomes true only in showAd on an earned reward, and nothing in this class resets it.
     */
    internal var rewardEarned = false
    internal val backPressCallback = BackPressCallback(this)

    fun isRequestPending(): Boolean = requestPending

    /**
     * requestPending is set only here and cleared only in launchMissionTicketRequest.
     */
    fun markRequestPending() {
        requestPending = true
    }

    //region 라이프사이클
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.getInt("mission_id")
        setActionBarTitle("")
        bindViews()
        loadNativeBanner()
        // Registered with the fragment as lifecycle owner, so the dispatcher drops the callback
        // when the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressCallback)
    }

    override fun onDestroyView() {
        AdLog.logError(logTag, "::onDestroyView()")
        // The SDK destroy call is wrapped so that a failure is only logged and super.onDestroyView
        // still runs.
        try {
            AdLog.logError(logTag, "[ADS] [BANNER] destroy from onDestroyView")
            nativeAd?.destroy()
        } catch (e: Exception) {
            AdLog.logError(logTag, "[ADS] [BANNER] stopBanner exception : ${e.message}")
        }
        super.onDestroyView()
    }

    override fun onResume() {
        AdLog.logDebug(logTag, "::onResume()")
        super.onResume()
    }
    //endregion

    //region AdvertiseCallback
    override fun showAd(earnedReward: Boolean, adPlacement: AdPlacement, adType: PopcornAdType?) {
        AdLog.logError(logTag, "onEarnedReward $earnedReward / $adPlacement / $adType")
        // Without a reward, the screen stays as it was and the start button remains visible.
        if (earnedReward) {
            // 보상 획득 → 스크래치 레이어 노출
            rootView?.findViewById<CalleNiaScratchTextView>(R.id.callenia_scratch)?.run {
                setEnableScratch(true)
                setRevealListener(HomeRevealListener(this, this@LotteryHomeFragment))
            }
            // Hiding the button means no further ad can be started from this view.
            startButton?.visibility = View.GONE
            messageView?.text = getString(R.string.callenia_home_mission_lottery_message)
            guideView?.text = getString(R.string.callenia_home_mission_lottery_message_guide)
            rewardEarned = true
        }
    }

    override fun onAdFinished(earnedReward: Boolean) {
        AdLog.logError(logTag, "onShowAdvertise() $earnedReward")
    }
    //endregion

    /**
     * 뷰 바인딩
     */
    private fun bindViews() {
        messageView = rootView?.findViewById(R.id.callenia_tv_message)
        guideView = rootView?.findViewById(R.id.callenia_tv_guide)
        startButton = rootView?.findViewById<AppCompatButton>(R.id.callenia_btn_lottery_start)?.apply {
            setOnClickListener {
                startAdvertise(AdPlacement.REQ_STEP_MISSION_TICKET)
            }
        }
    }

    private fun loadNativeBanner() {
        // Null when hostCallback is null or when getAd yields no ad for the banner placement.
        val placementId = hostCallback?.let { AdMobManagerProvider.getInstance(it).getAd(AdPlacement.BANNER_MISSION_TICKET) }?.adKey
        val appKey = "YOUR_ADPOPCORN_APP_KEY"
        nativeAd = rootView?.findViewById(R.id.callenia_adpopcorn_native_ad)
        AdLog.logDebug(logTag, "[ADS] [BANNER] updateNativeBanner() appKey : $appKey, placementId : $placementId, bannerAdPopcornSSPNativeAd : $nativeAd")
        nativeAd?.run {
            // post defers the setup to the view's UI message queue, so it runs after onViewCreated
            // returns.
            post {
                setPlacementId(placementId)
                setPlacementAppKey(appKey)
                // A timeout of 10000 ms gives the native ad 10 seconds.
                val namViewBinder = NAMViewBinder.Builder(R.id.callenia_gfp_native_simple_ad)
                    .timeoutMillis(10000)
                    .build()
                setNamViewBinder(namViewBinder)
                AdLog.logInfo(logTag, "[ADS] [BANNER] updateNativeBanner() namViewBinder : ${getNamViewBinder()}")
                setNativeAdEventCallbackListener(BannerAdListener(this@LotteryHomeFragment, placementId))
                nativeAd?.loadAd()
            }
        }
    }

    /**
     * 스크래치 공개 완료 → 서버에 티켓 요청
     */
    fun launchMissionTicketRequest() {
        AdLog.logDebug(logTag, "requestMissionTicketConfirm() from scratch reveal percent")
        // The flag is cleared before the coroutine starts, so isRequestPending already reports
        // false while confirmMissionTicket runs.
        requestPending = false
        // lifecycleScope cancels this coroutine when the fragment is destroyed.
        lifecycleScope.launch { confirmMissionTicket(this@LotteryHomeFragment) }
    }
}
