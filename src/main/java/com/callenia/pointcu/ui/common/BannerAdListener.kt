package com.callenia.pointcu.ui.common

import com.callenia.pointcu.util.AdLog
import com.igaworks.ssp.SSPErrorCode
import com.igaworks.ssp.part.banner.listener.IBannerEventCallbackListener

/**
 * AdPopcornSSPBannerAd Callback
 *
 * 배너 광고가 성공적으로 로드된 직후 호출되는 콜백
 * OnBannerAdReceiveSuccess()
 *
 * 배너 광고가 로드에 실패한 직후 호출되는 콜백 (에러를 반환)
 * OnBannerAdReceiveFailed(SSPErrorCode)
 *
 * 배너 광고를 클릭했을 때 호출되는 콜백
 * OnBannerAdClicked()
 */
class BannerAdListener(private val holder: BannerAdViewHolder) : IBannerEventCallbackListener {
  /**
   * Success and click are only logged; neither callback changes any view state.
   */
  override fun OnBannerAdReceiveSuccess() {
    AdLog.logDebug(holder.tag, "[ADS] OnBannerAdReceiveSuccess()")
  }

  override fun OnBannerAdReceiveFailed(sspErrorCode: SSPErrorCode) {
    // Failures are logged at error level through the companion helper, which returns the same tag
    // that the debug callbacks use.
    AdLog.logError(BannerAdViewHolder.getLogTag(holder), "[ADS] OnBannerAdReceiveFailed() " + sspErrorCode.errorMessage)
  }

  override fun OnBannerAdClicked() {
    AdLog.logDebug(holder.tag, "[ADS] OnBannerAdClicked()")
  }

}
