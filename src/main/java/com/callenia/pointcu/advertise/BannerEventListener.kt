/*
 * Turns AdPopcorn SSP banner callbacks for one AdPopcornBannerDialog into fragment results. On
 * success it records the placement priority, stops the load timer, hides the spinner and posts
 * "apBannerLoad" true. On failure it stops the timer, dismisses the dialog and posts
 * "apBannerLoad" false. On a click it notifies CalleNiaManager of both a click and a close, posts
 * "apBannerClick" and dismisses, without touching the timer.
 */
package com.callenia.pointcu.advertise

import android.view.View
import com.callenia.pointcu.CalleNiaManager
import com.callenia.pointcu.CalleNiaState
import com.callenia.pointcu.data.Repository
import com.callenia.pointcu.util.AdLog
import com.igaworks.ssp.SSPErrorCode
import com.igaworks.ssp.part.banner.listener.IBannerEventCallbackListener

/**
 * 배너 로드 이벤트
 * - OnBannerAdReceiveSuccess : 광고 수신 성공시 호출되는 메서드
 * - OnBannerAdReceiveFailed : 광고 수신 실패시 호출되는 메서드
 * - OnBannerAdClicked : 배너 클릭 발생시 호출되는 메서드
 */
internal class BannerEventListener(private val banner: AdPopcornBannerDialog) : IBannerEventCallbackListener {
  override fun OnBannerAdReceiveSuccess() {
    AdLog.logDebug(banner.TAG, "[ADS] OnBannerAdReceiveSuccess()")

    val placement = banner.placement
    val priority = banner.priority
    val context = banner.activity?.applicationContext
    // All three must be present; once the activity is detached the context is null and the
    // priority update is skipped.
    if (placement != null && priority != null && context != null) {
      CalleNiaState.calleNiaManager.getInstanceWithContext(context)
      // Repository is touched only if CalleNiaManager has an instance after the context call.
      if (CalleNiaState.instance != null) {
        Repository.updateAdsPriority(placement, priority)
      }
    }

    // Cancelling here stops the timeout from later posting a false load result and re-enables the
    // close controls.
    AdPopcornBannerDialog.cancelLoadingTimer(banner)

    banner.progressBar?.visibility = View.GONE
    banner.fragmentManager?.setFragmentResult("apBannerLoad", BundleFactory.createBoolBundle("apBannerLoadResult", true))
  }

  override fun OnBannerAdReceiveFailed(sspErrorCode: SSPErrorCode) {
    AdLog.logError(banner.TAG, "[ADS] OnBannerAdReceiveFailed() " + sspErrorCode.errorMessage)
    AdPopcornBannerDialog.cancelLoadingTimer(banner)
    
    banner.dismissAllowingStateLoss()
    banner.fragmentManager?.setFragmentResult("apBannerLoad", BundleFactory.createBoolBundle("apBannerLoadResult", false))
  }

  override fun OnBannerAdClicked() {
    AdLog.logDebug(banner.TAG, "[ADS] OnBannerAdClicked()")
    // A click is reported to CalleNiaManager as both a click and a close, since the dialog is
    // dismissed right after.
    CalleNiaManager.callbackAdClick("OnBannerAdClicked()")
    CalleNiaManager.callbackAdClose("callbackAdClose()")

    banner.fragmentManager?.setFragmentResult("apBannerClick", BundleFactory.createBoolBundle("apBannerClickResult", true))
    banner.dismissAllowingStateLoss()
  }
}
