/*
 * Shows a cancelable dialog whose title is a formatted point amount, with one confirm button.
 * onViewCreated reads a DialogType and an int point from the arguments and then calls bindViews.
 * Confirm only dismisses. The result is posted from onDismiss, so a back press or an outside tap
 * reports it just like a confirm click. The result goes out under "pointDialogKeyConfirm" only
 * when a dialog type was supplied.
 */
package com.callenia.pointcu.ui.dialog

import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import com.callenia.pointcu.R
import com.callenia.pointcu.ui.dialog.base.BaseDialogFragment
import com.callenia.pointcu.util.AdLog

class PointDialogFragment: BaseDialogFragment() {

    private var titleText: AppCompatTextView? = null
    private var confirmButton: AppCompatButton? = null

    private var dialogType: DialogType? = null
    private var point: Int? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        return inflater.inflate(R.layout.callenia_dialog_point, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        arguments?.let { args ->
            dialogType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                args.getSerializable("dialogType", DialogType::class.java)
            } else {
                args.getSerializable("dialogType") as? DialogType
            }
            // getInt returns 0 for a missing key, so point is null only when there are no
            // arguments at all. For example, a bundle without "dialogPoint" shows 0.
            point = args.getInt("dialogPoint")
        }

        AdLog.logDebug(TAG, "::init() CalleNiaPointDialog $dialogType / $point")

        // This dialog can be cancelled, unlike the notice and permission dialogs, and cancelling
        // still reaches onDismiss.
        isCancelable = true

        bindViews(view)
    }

    override fun onResume() {
        super.onResume()
        val width = resources.getDimensionPixelSize(R.dimen.callenia_dialog_width)
        // The window is sized in onResume because the dialog window exists by then. Both the
        // dialog and the window are asserted non-null.
        dialog!!.window!!.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    private fun bindViews(view: View) {
        titleText = view.findViewById(R.id.callenia_tv_dialog_title)
        confirmButton = view.findViewById<AppCompatButton>(R.id.callenia_btn_dialog_right)?.let {
            val colorStr = primaryColor
            if (colorStr.isNullOrEmpty())
                return@let it
            it
        }

        titleText?.let {
            // point fills the format argument of callenia_pop_point.
            it.text = String.format(getString(R.string.callenia_pop_point), point)
        }

        confirmButton?.setOnClickListener { onConfirmClicked(it) }
    }

    override fun onDismiss(dialog: DialogInterface) {
        // The property is copied to a local so the null check smart-casts it, since a var property
        // cannot be smart-cast.
        val dialogType = this.dialogType
        if (dialogType != null) {
            fragmentManager?.let { fragmentManager ->
                fragmentManager.setFragmentResult("pointDialogKeyConfirm", bundleOf(Pair("pointDialogClickConfirm", dialogType)))
            }
        }
        // The result is posted before super.onDismiss, while the fragment manager is still
        // reachable through this fragment.
        super.onDismiss(dialog)
    }

    private fun onConfirmClicked(view: View) {
        dismiss()
    }
}
