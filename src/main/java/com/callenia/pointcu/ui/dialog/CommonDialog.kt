/*
 * Shows a configurable message dialog with a title, message, optional sub-title and sub-message,
 * and one or two buttons, all read from the fragment arguments that CommonDialogFactory writes.
 * onViewCreated copies the arguments into fields and bindViews then pushes those fields into the
 * views. A button click posts the dialog's DialogType as a fragment result, so the caller learns
 * which dialog was answered and which button was pressed. The dialog then dismisses itself unless
 * auto-dismiss was turned off.
 */
package com.callenia.pointcu.ui.dialog

import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import com.callenia.pointcu.R
import com.callenia.pointcu.ui.dialog.base.BaseDialogFragment
import com.callenia.pointcu.util.AdLog

class CommonDialog : BaseDialogFragment() {
    /**
     * Echoed back to the caller as the fragment-result payload, so no result is posted while it is
     * null.
     */
    private var dialogType: DialogType? = null
    private var title: String? = null
    private var message: String? = null
    private var messageSpan: SpannableString? = null
    private var titleSub: String? = null
    private var messageSub: String? = null
    private var leftButtonText: String? = null
    private var rightButtonText: String? = null
    /**
     * Keeps this default only when the fragment has no arguments; the factory always writes the
     * flag.
     */
    private var autoDismiss: Boolean = true

    private var titleView: AppCompatTextView? = null
    private var messageView: AppCompatTextView? = null
    private var titleSubView: AppCompatTextView? = null
    private var messageSubView: AppCompatTextView? = null
    private var leftButton: AppCompatButton? = null
    private var rightButton: AppCompatButton? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.callenia_dialog_common, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        arguments?.let {
            dialogType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getSerializable("dialogType", DialogType::class.java)
            } else {
                it.getSerializable("dialogType") as? DialogType
            }

            title = it.getString("dialogTitle")
            message = it.getString("dialogMessage")
            titleSub = it.getString("dialogTitleSub")
            messageSub = it.getString("dialogMessageSub")

            leftButtonText = it.getString("dialogBtnLeft")
            rightButtonText = it.getString("dialogBtnRight")
            // getBoolean yields false when the key is absent, so a bundle not built by the factory
            // turns auto-dismiss off.
            autoDismiss = it.getBoolean("dialogAutoDismiss")
            // Only a SpannableString is kept; any other CharSequence under this key is ignored and
            // the plain message is shown instead.
            val spanText = it.getCharSequence("dialogMessageSpan")
            if (spanText is SpannableString) {
                messageSpan = spanText
            }
        }

        AdLog.logDebug(
            TAG,
            "::init() commonDialog $dialogType / $title / $message / $messageSpan / $titleSub / " +
                    "$messageSub / $leftButtonText / $rightButtonText / $autoDismiss"
        )

        // Only a null right label makes the dialog cancelable, so a two-button dialog cannot be
        // closed by back or an outside touch and must be answered with a button.
        isCancelable = rightButtonText == null

        bindViews(view)
    }

    override fun onResume() {
        super.onResume()
        // The dialog window exists by onResume, so this is where the fixed width from resources
        // replaces the layout's own width; the height still wraps the content.
        val width = resources.getDimensionPixelSize(R.dimen.callenia_dialog_width)
        dialog!!.window!!.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)
    }

    private fun bindViews(view: View) {
        titleView = view.findViewById(R.id.callenia_tv_dialog_title)
        messageView = view.findViewById(R.id.callenia_tv_dialog_message)
        titleSubView = view.findViewById(R.id.callenia_tv_dialog_title_sub)
        messageSubView = view.findViewById(R.id.callenia_tv_dialog_message_sub)
        leftButton = view.findViewById(R.id.callenia_btn_dialog_left)
        rightButton = view.findViewById(R.id.callenia_btn_dialog_right)

        val backgroundDrawable = rightButton?.background
        val isGradientDrawable = backgroundDrawable is GradientDrawable
        if (isGradientDrawable && !primaryColor.isNullOrEmpty()) {
            // The primary color is not applied to the right button's background.
        }

        // An empty string hides its view just as null does, so the layout collapses around the
        // texts that were supplied.
        titleView?.isVisible = !title.isNullOrEmpty()
        messageView?.isVisible = !message.isNullOrEmpty()
        titleSubView?.isVisible = !titleSub.isNullOrEmpty()
        messageSubView?.isVisible = !messageSub.isNullOrEmpty()
        rightButton?.isVisible = rightButtonText.isNullOrEmpty().not()
        // With two buttons the left one becomes the gray secondary choice; alone it becomes the
        // green primary button.
        if (!rightButtonText.isNullOrEmpty()) {
            leftButton?.setBackgroundResource(R.drawable.callenia_selector_r24_fill_gray_2state)
        } else {
            leftButton?.setBackgroundResource(R.drawable.callenia_selector_r24_fill_green_2state)
            val btnLeftDrawable = leftButton?.background
            val isLeftGradientDrawable = btnLeftDrawable is GradientDrawable
            if (leftButton != null && isLeftGradientDrawable && !primaryColor.isNullOrEmpty()) {
                // The primary color is not applied to the left button's background.
            }
        }
        // Text colour needs a Context. Without attachedContext the layout's own colour stays.
        attachedContext?.let {
            leftButton?.setTextColor(ContextCompat.getColor(it, if (!rightButtonText.isNullOrEmpty()) R.color.callenia_color_black_19 else R.color.callenia_white))
        }
        titleView?.text = title
        // Styled text wins when it is non-empty; with both set, the plain message is never shown.
        messageView?.text = if (!messageSpan.isNullOrEmpty()) messageSpan else message
        titleSubView?.text = titleSub
        messageSubView?.text = messageSub
        leftButton?.text = leftButtonText
        rightButton?.text = rightButtonText

        leftButton?.setOnClickListener { onLeftClicked(it) }
        rightButton?.setOnClickListener { onRightClicked(it) }
    }

    companion object {
        private var instanceCount = 0

        private fun CommonDialog.onLeftClicked(v: View) {
            // The result goes to the fragment's own manager, so a listener must be registered
            // there for this key to receive it.
            dialogType?.let {
                fragmentManager?.setFragmentResult(
                    "commonDialogKeyLeft",
                    bundleOf("commDialogClickLeft" to it)
                )
            }
            // With autoDismiss false the dialog stays open after the click, and the caller must
            // dismiss it.
            if (autoDismiss) {
                dismiss()
            }
        }

        private fun CommonDialog.onRightClicked(v: View) {
            dialogType?.let {
                fragmentManager?.setFragmentResult(
                    "commonDialogKeyRight",
                    bundleOf("commDialogClickRight" to it)
                )
            }
            if (autoDismiss) {
                dismiss()
            }
        }
    }
}
