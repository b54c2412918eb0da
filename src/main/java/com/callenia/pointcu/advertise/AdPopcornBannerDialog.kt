/*
 * Shows an AdPopcorn SSP 300x250 banner inside a dialog that cannot be cancelled, and reports the
 * outcome through fragment results. newInstance packs the arguments, and onViewCreated unpacks
 * them. bindViews then wires the close controls and calls updateBanner, which starts a 5-second
 * timer coroutine and requests the ad. The loading flag and the timer job are shared with
 * BannerEventListener through cancelLoadingTimer. While loading is true, close clicks are ignored.
 * If the timer runs out first, an "apBannerLoad" false result is posted and the dialog is
 * dismissed.
 */
package com.callenia.pointcu.advertise

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import com.callenia.pointcu.R
import com.callenia.pointcu.data.model.AdPlacement
import com.callenia.pointcu.data.model.AdPriority
import com.callenia.pointcu.ui.dialog.base.BaseDialogFragment
import com.callenia.pointcu.util.AdLog
import com.google.gson.Gson
import com.igaworks.ssp.AdSize
import com.igaworks.ssp.part.banner.AdPopcornSSPBannerAd
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * AdPopcorn 배너 광고
 */
internal class AdPopcornBannerDialog : BaseDialogFragment() {
  private var gaId: String? = null
  private var placementId: String? = null
  /**
   * Placement and priority are public because BannerEventListener reads them on a successful load
   * to update the stored ad priority.
   */
  var placement: AdPlacement? = null
  var priority: AdPriority? = null

  private var closeButton: AppCompatButton? = null
  private var closeImage: AppCompatImageView? = null
  /**
   * Public so BannerEventListener can hide the spinner once the banner arrives.
   */
  var progressBar: ProgressBar? = null

  private var bannerAd: AdPopcornSSPBannerAd? = null

  /**
   * loadingJob is non-null only while the timer is pending, and loading gates the close handlers;
   * both are reset by the timer's own end or by cancelLoadingTimer.
   */
  private var loadingJob: Job? = null
  private var loading = false

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View? {
    super.onCreateView(inflater, container, savedInstanceState)
    return inflater.inflate(R.layout.callenia_dialog_adpopcorn_banner, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Back presses and outside touches cannot dismiss the dialog; it ends only through the close
    // controls, the timeout or a listener outcome.
    isCancelable = false

    arguments?.apply {
      placementId = getString("placementId")
      gaId = getString("gaId")
      // API 33 and above use the typed getSerializable, while older versions cast instead; a
      // missing or mismatched value leaves placement null.
      placement = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getSerializable("placement", AdPlacement::class.java)
      } else {
        getSerializable("placement") as? AdPlacement
      }
      // newInstance sends priority as a Gson JSON string. If the key is absent, priority stays
      // null.
      getString("priority")?.let {
        priority = Gson().fromJson(it, AdPriority::class.java)
      }
    }

    AdLog.logDebug(TAG, "[ADS] onViewCreated() placementId : $placementId, gaid : $gaId, cuCaller : $placement, cuPriority : $priority")
    bindViews(view)
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
  }

  override fun onDestroy() {
    super.onDestroy()
    // Stops the SDK banner and the load timer when the fragment is destroyed.
    bannerAd?.stopAd()
    cancelLoadingTimer(this)
  }

  fun bindViews(view: View) {
    isCancelable = false

    closeButton = view.findViewById(R.id.callenia_btn_close)
    closeImage = view.findViewById(R.id.callenia_iv_close)
    progressBar = view.findViewById(R.id.callenia_progress_item_loading)

    // Both handlers go through companion functions that drop the click while the load timer is
    // still running.
    closeButton?.setOnClickListener { onCloseButtonClick(this, it) }
    closeImage?.setOnClickListener { onCloseImageClick(this, it) }

    bannerAd = view.findViewById(R.id.callenia_banner)
    updateBanner()
  }

  override fun onResume() {
    super.onResume()

    val width = resources.getDimensionPixelSize(R.dimen.callenia_dialog_width)
    // On every resume the window gets a fixed width from callenia_dialog_width, and its height
    // wraps the banner.
    dialog!!.window!!.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)
  }

  /**
   * 광고 로드
   */
  private fun updateBanner() {
    // With no activity attached, neither the timer nor the ad request starts.
    if (activity == null) return

    AdLog.logDebug(TAG, "updateBanner() placementId : $placementId")

    // Only one timer runs at a time; a repeated call logs an error but still goes on to request
    // the ad below.
    if (loadingJob == null) {
      loading = true
      // The scope is a fresh Main scope that is not tied to the fragment lifecycle, so onDestroy
      // and the listener must cancel the job explicitly.
      loadingJob = CoroutineScope(Dispatchers.Main).launch {
        AdLog.logInfo(TAG, "[ADS] ===== startLoadingTimer start. AdPopcornRB")
        loading = true
        delay(5000L) // milliSecs
        AdLog.logWarn(TAG, "[ADS] ===== startLoadingTimer end. AdPopcornRB")

        // Timeout path: the flag and job are cleared before the failure result is posted, and any
        // exception from dismissing is swallowed.
        loading = false
        loadingJob = null

        fragmentManager?.setFragmentResult("apBannerLoad", BundleFactory.createBoolBundle("apBannerLoadResult", false))
        try {
          dismissAllowingStateLoss()
        } catch (e: Exception) {
        }
      }
    } else {
      AdLog.logError(TAG, "[ADS] ===== LoadingTimer already running... AdPopcornRB")
    }

    // With a null or empty placementId no ad is requested, so only the timer runs and it reports
    // failure after 5 seconds.
    if (placementId.isNullOrEmpty().not()) {
      bannerAd?.setPlacementId(placementId)
      bannerAd?.setAdSize(AdSize.BANNER_300x250)
      bannerAd?.setRefreshTime(-1)
      bannerAd?.loadAd()
      // The listener receives this dialog so that its callbacks can cancel the timer and post
      // results through this dialog's fragment manager.
      bannerAd?.setBannerEventCallbackListener(BannerEventListener(this))
    }
  }

  companion object {
    /**
     * The keys written here are the ones onViewCreated reads back; placement goes in as
     * Serializable and priority as Gson JSON text.
     */
    fun newInstance(placementId: String, gaId: String, placement: AdPlacement?, priority: AdPriority?) =
      AdPopcornBannerDialog().apply {
        arguments = Bundle().apply {
          putString("placementId", placementId)
          putString("gaId", gaId)
          putSerializable("placement", placement)
          putString("priority", Gson().toJson(priority))
        }
      }

    /**
     * This clears loading so the close controls work again, and cancels the coroutine so the
     * timeout failure result is never posted; with no job pending, it only resets the flag.
     */
    fun cancelLoadingTimer(dialog: AdPopcornBannerDialog) {
      dialog.loading = false
      dialog.loadingJob?.cancel()
      dialog.loadingJob = null
    }

    /**
     * When not loading, this posts "apBannerClose" true and then dismisses; a click during loading
     * does nothing.
     */
    fun onCloseButtonClick(dialog: AdPopcornBannerDialog, v: View) {
      if (dialog.loading.not()) {
        dialog.fragmentManager?.setFragmentResult("apBannerClose", BundleFactory.createBoolBundle("apBannerCloseResult", true))
        try {
          dialog.dismissAllowingStateLoss()
        } catch (e: Exception) {
        }
      }
    }

    /**
     * Does the same as the close button, for the close image.
     */
    fun onCloseImageClick(dialog: AdPopcornBannerDialog, v: View) {
      if (dialog.loading.not()) {
        dialog.fragmentManager?.setFragmentResult("apBannerClose", BundleFactory.createBoolBundle("apBannerCloseResult", true))
        try {
          dialog.dismissAllowingStateLoss()
        } catch (e: Exception) {
        }
      }
    }
  }
}
