/*
 * Shows a fixed-width dialog with a single confirm button and text taken from the
 * "InspectionContents" argument. The user cannot cancel it, so the only way out is the button,
 * which posts an "OK" fragment result and then dismisses the dialog. When the button background is
 * a GradientDrawable, it is tinted with primaryColor from the base class.
 */
package com.callenia.pointcu.ui.dialog

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import com.callenia.pointcu.R
import com.callenia.pointcu.ui.dialog.base.BaseDialogFragment

class InspectionDialog : BaseDialogFragment() {
    private var contents: String? = null
    private var contentView: AppCompatTextView? = null
    private var confirmButton: AppCompatButton? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.callenia_dialog_inspection, container, false)
        // Back presses and outside touches no longer close it, so the confirm button is the only
        // exit.
        isCancelable = false
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            contents = it.getString("InspectionContents")
        }
        bindViews(view)
    }

    override fun onResume() {
        super.onResume()
        val width = resources.getDimensionPixelSize(R.dimen.callenia_dialog_notice_width)
        dialog!!.window!!.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)
    }

    private fun bindViews(view: View) {
        contentView = view.findViewById(R.id.callenia_tv_content)
        confirmButton = view.findViewById(R.id.callenia_btn_dialog_right)

        // A null argument leaves the layout's own text in place.
        if (contents != null) {
            contentView?.text = contents
        }

        confirmButton?.apply {
            setOnClickListener { onConfirmClicked(it) }

            val backgroundDrawable = background
            val isGradientDrawable = backgroundDrawable is GradientDrawable
            // primaryColor must be a form Color.parseColor accepts, such as "#RRGGBB" or
            // "#AARRGGBB". Any other text keeps the layout's button color.
            if (isGradientDrawable && !primaryColor.isNullOrEmpty()) {
                try {
                    (backgroundDrawable as GradientDrawable).setColor(Color.parseColor(primaryColor))
                } catch (_: Exception) { }
            }
        }
    }

    companion object {
        private var instanceCount = 0
        private fun InspectionDialog.onConfirmClicked(v: View) {
            fragmentManager?.setFragmentResult(
                "inspectionDialogKeyConfirm",
                bundleOf("inspectionDialogClickConfirm" to "OK")
            )
            // Unlike CommonDialog, it always dismisses after posting the result, since no
            // auto-dismiss option exists here.
            dismiss()
        }
    }
}
