/*
 * Builds a CommonDialog and packs every display option into its argument bundle, so the options
 * survive recreation of the fragment and are read back in onViewCreated.
 */
package com.callenia.pointcu.ui.dialog

import android.os.Bundle
import android.text.SpannableString

object CommonDialogFactory {
    fun createDialog(
        type: DialogType,
        title: String? = null,
        message: String?,
        messageSpan: SpannableString? = null,
        titleSub: String? = null,
        messageSub: String? = null,
        leftButtonText: String?,
        rightButtonText: String? = null,
        autoDismiss: Boolean = true,
    ): CommonDialog {
        return CommonDialog().apply {
            // Null options are left out of the bundle, which reads back as null and hides the
            // matching view; only the type and the auto-dismiss flag are always written.
            arguments = Bundle().apply {
                putSerializable("dialogType", type)
                title?.let { putString("dialogTitle", it) }
                message?.let { putString("dialogMessage", it) }
                messageSpan?.let { putCharSequence("dialogMessageSpan", it) }
                titleSub?.let { putString("dialogTitleSub", it) }
                messageSub?.let { putString("dialogMessageSub", it) }
                leftButtonText?.let { putString("dialogBtnLeft", it) }
                rightButtonText?.let { putString("dialogBtnRight", it) }
                putBoolean("dialogAutoDismiss", autoDismiss)
            }
        }
    }
}
