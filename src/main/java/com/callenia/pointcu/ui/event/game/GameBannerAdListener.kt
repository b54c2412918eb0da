package com.callenia.pointcu.ui.event.game

import com.igaworks.ssp.SSPErrorCode
import com.igaworks.ssp.part.nativead.listener.INativeAdEventCallbackListener
import com.callenia.pointcu.util.AdLog

/**
 * 배너 광고 이벤트 로그
 */
class GameBannerAdListener(
    private val spinFragment: EventRouletteFragment,
    private val adName: String?
) : INativeAdEventCallbackListener {

    /**
     * Logs only. Ad events never change EventRouletteFragment state. The tags match LotteryBannerAdListener,
     * so both games' banners read alike in logs.
     */
    override fun onNativeAdLoadSuccess() {
        AdLog.logInfo(spinFragment.logTag, "[ADS] [BANNER] [$adName] onNativeAdLoadSuccess()")
    }

    override fun onNativeAdLoadFailed(error: SSPErrorCode?) {
        // A null error is logged as "null" for both the code and the message.
        AdLog.logError(spinFragment.logTag, "[ADS] [BANNER] [$adName] onNativeAdLoadFailed() : ${error?.getErrorCode()} / ${error?.getErrorMessage()}")
    }

    override fun onImpression() {
        AdLog.logInfo(spinFragment.logTag, "[ADS] [BANNER] [$adName] onImpression()")
    }

    override fun onClicked() {
        AdLog.logInfo(spinFragment.logTag, "[ADS] [BANNER] [$adName] onClicked()")
    }

    override fun onAdHidden() {
        AdLog.logInfo(spinFragment.logTag, "[ADS] [BANNER] [$adName] onAdHidden()")
    }

}
