/*
 * Bottom sheet that shows the outcome of one game round. Its arguments carry the points gained,
 * the maximum points, and the retry button's label and enabled state. bindViews turns these into
 * either a fail layout or a congratulation layout tinted with primaryColor. Tapping confirm or
 * retry posts a fragment result under its own request key and dismisses, so the caller learns the
 * choice through a fragment result listener. The sheet cannot be cancelled by back or by tapping
 * outside, which leaves those two buttons as the user's only way to close it.
 */
package com.callenia.pointcu.ui.event.game

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import com.callenia.pointcu.R
import com.callenia.pointcu.ui.dialog.base.BaseBottomSheetDialog
import com.callenia.pointcu.util.AdUtils

internal class GameResultDialog : BaseBottomSheetDialog() {
  
  private var gainPoint: Int = 0
  private var maxPoint: Int = 0
  private var guideText: AppCompatTextView? = null
  private var tryButtonText: String = ""
  private var tryButtonEnabled: Boolean = false
  private var confirmButton: AppCompatButton? = null
  private var moreButton: AppCompatButton? = null
  private var failPointText: AppCompatTextView? = null
  private var pointText: AppCompatTextView? = null
  private var gainPointSuffixText: AppCompatTextView? = null
  private var extraGuideText: AppCompatTextView? = null
  
  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.callenia_dialog_game_result, container, false)
  }
  
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    bindViews(view)
  }
  
  fun bindViews(view: View) {
    this.isCancelable = false
    arguments?.let {
      gainPoint = it.getInt(KEY_GAME_RESULT_GAIN_POINT)
      maxPoint = it.getInt(KEY_GAME_RESULT_MAX_POINT)
      // With the default given, a missing key yields an empty label rather than null.
      tryButtonText = it.getString(KEY_GAME_RESULT_TRY_BUTTON_TEXT, "")
      tryButtonEnabled = it.getBoolean(KEY_GAME_RESULT_TRY_BUTTON_ENABLED)
    }
    guideText = view.findViewById(R.id.callenia_tv_guide_1)
    failPointText = view.findViewById<AppCompatTextView>(R.id.callenia_tv_point_fail)?.apply {
      // Color.parseColor throws on a malformed string, so a non-empty primaryColor has to be a
      // parseable colour such as #FF5722.
      if (!primaryColor.isNullOrEmpty()) {
        setTextColor(Color.parseColor(primaryColor))
      }
    }
    pointText = view.findViewById<AppCompatTextView>(R.id.callenia_tv_point)?.apply {
      if (!primaryColor.isNullOrEmpty()) {
        setTextColor(Color.parseColor(primaryColor))
      }
    }
    gainPointSuffixText = view.findViewById(R.id.callenia_tv_gain_point_suffix)
    extraGuideText = view.findViewById(R.id.callenia_tv_game_result_guide_3)
    confirmButton = view.findViewById(R.id.callenia_btn_confirm)
    moreButton = view.findViewById<AppCompatButton>(R.id.callenia_btn_more_point)?.apply {
      // Only a GradientDrawable (shape) background can be tinted this way; any other background is
      // left as it is.
      if (!primaryColor.isNullOrEmpty() && background is GradientDrawable) {
        (background as GradientDrawable).setColor(Color.parseColor(primaryColor))
      }
    }
    // A gainPoint of 0 selects the fail layout. For example, gainPoint 0 with maxPoint 500 shows
    // the fail text and fills fail_2 with 500, while gainPoint 120 shows the formatted points plus
    // P with the suffix visible.
    if (gainPoint == 0) {
      guideText?.text = getString(R.string.callenia_event_game_dialog_fail_1)
      failPointText?.visibility = View.VISIBLE
      pointText?.visibility = View.GONE
      gainPointSuffixText?.visibility = View.GONE
      extraGuideText?.text = String.format(
        getString(R.string.callenia_event_game_dialog_fail_2),
        maxPoint
      )
    } else {
      guideText?.text = getString(R.string.callenia_event_game_dialog_congratulation_1)
      failPointText?.visibility = View.GONE
      pointText?.visibility = View.VISIBLE
      gainPointSuffixText?.visibility = View.VISIBLE
      extraGuideText?.text = String.format(
        getString(R.string.callenia_event_game_dialog_congratulation_2),
        maxPoint
      )
    }
    // The text is set even on failure, when pointText is hidden.
    pointText?.text = "${AdUtils.formatNumber(gainPoint)}P"
    moreButton?.text = tryButtonText
    moreButton?.isEnabled = tryButtonEnabled
    if (moreButton?.isEnabled == true) {
      // The background is replaced from resources before tinting, so the tint applied during
      // binding is lost and has to be applied again to the new drawable.
      moreButton?.setBackgroundResource(R.drawable.callenia_bg_r8_fill_orange)
      if (!primaryColor.isNullOrEmpty() && moreButton?.background is GradientDrawable) {
        (moreButton?.background as GradientDrawable).setColor(Color.parseColor(primaryColor))
      }
    } else {
      moreButton?.setBackgroundResource(R.drawable.callenia_bg_r8_fill_gray_disable)
    }
    confirmButton?.setOnClickListener { it: View? ->
      fragmentManager?.setFragmentResult(
        REQUEST_GAME_RESULT_CLICK_CONFIRM,
        bundleOf(RESULT_GAME_RESULT_CLICK_CONFIRM to "result OK")
      )
      dismiss()
    }
    moreButton?.setOnClickListener {
      // Retry has its own request key, so a listener tells the two choices apart by key; the
      // bundle value is only a marker string.
      fragmentManager?.setFragmentResult(
        REQUEST_GAME_RESULT_RETRY,
        bundleOf(RESULT_GAME_RESULT_RETRY to "result OK")
      )
      dismiss()
    }
  }
  
  companion object {
    private const val KEY_GAME_RESULT_GAIN_POINT = "GameResultGainPoint"
    private const val KEY_GAME_RESULT_MAX_POINT = "GameResultMaxPoint"
    private const val KEY_GAME_RESULT_TRY_BUTTON_TEXT = "GameResultTryButtonText"
    private const val KEY_GAME_RESULT_TRY_BUTTON_ENABLED = "GameResultTryButtonEnable"
    private const val REQUEST_GAME_RESULT_CLICK_CONFIRM = "reqGameResultClickConfirm"
    private const val RESULT_GAME_RESULT_CLICK_CONFIRM = "resultGameResultClickConfirm"
    private const val REQUEST_GAME_RESULT_RETRY = "reqGameResultRetry"
    private const val RESULT_GAME_RESULT_RETRY = "resultGameResultRetry"
    
    var instanceCount = 0
  }
}
