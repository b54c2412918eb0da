/*
 * Shows a notice dialog that the user cannot cancel, with text from the "noticeContents" argument
 * and two buttons. onViewCreated reads the argument before bindViews runs, because bindViews puts
 * that text into the view. The "not today" button posts a fragment result under
 * "noticeDialogKeyNotToday" holding "OK" and then dismisses. The confirm button only dismisses.
 * onResume fixes the window to a set width, and the height wraps the content.
 */
package com.callenia.pointcu.ui.dialog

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
import com.callenia.pointcu.ui.dialog.base.BaseDialogFragment

class NoticeDialog : BaseDialogFragment() {

    companion object {
        @JvmField
        var instanceCount = 0
    }

    private var contentText: AppCompatTextView? = null
    private var notTodayButton: AppCompatButton? = null
    private var confirmButton: AppCompatButton? = null

    private var contents: String? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val createdView = inflater.inflate(R.layout.callenia_dialog_notice, container, false)
        // Back presses and outside taps do not close the dialog, so the two buttons are the only
        // way out.
        isCancelable = false
        return createdView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        arguments?.let { args ->
            contents = args.getString("noticeContents")
        }

        // This must run after contents is read, or the text view keeps its layout text.
        bindViews(view)
    }

    override fun onResume() {
        super.onResume()
        val width = resources.getDimensionPixelSize(R.dimen.callenia_dialog_notice_width)
        // The size is set here because the dialog window exists by resume. Both the dialog and the
        // window are asserted non-null.
        dialog!!.window!!.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    private fun bindViews(view: View) {
        contentText = view.findViewById(R.id.callenia_tv_content)

        notTodayButton = view.findViewById(R.id.callenia_btn_dialog_not_today)
        confirmButton = view.findViewById(R.id.callenia_btn_dialog_right)

        // If the argument is missing, contents stays null and the text from the layout is shown.
        contents?.let { str ->
            contentText?.let {
                it.text = str
            }
        }

        notTodayButton?.setOnClickListener { onNotTodayClicked(it) }
        confirmButton?.let {
            it.setOnClickListener { onConfirmClicked(it) }
            val colorStr = primaryColor
            // A null or empty color, or one parseColor rejects, keeps the layout's button color.
            // Only a GradientDrawable background is recolored.
            if (colorStr.isNullOrEmpty())
                return@let
            (it.background as? GradientDrawable)?.let { bg ->
                try {
                    bg.setColor(Color.parseColor(colorStr))
                } catch (_: Exception) { }
            }
        }
    }

    private fun onNotTodayClicked(view: View) {
        // A listener registered for "noticeDialogKeyNotToday" gets the bundle. With no fragment
        // manager, no result is sent, but the dialog is still dismissed.
        fragmentManager?.let { fragmentManager ->
            fragmentManager.setFragmentResult(
                "noticeDialogKeyNotToday",
                bundleOf(Pair("noticeDialogClickNotToday", "OK"))
            )
        }
        dismiss()
    }

    private fun onConfirmClicked(view: View) {
        dismiss()
    }
}
