/*
 * A dialog listener with empty callbacks, so a dialog given it does nothing when shown or
 * dismissed.
 */
package com.callenia.pointcu.ui.base

import com.callenia.pointcu.ui.dialog.DialogListener
import com.callenia.pointcu.ui.dialog.DialogType

class DefaultErrorListener : DialogListener {
    override fun onDialogShown(type: DialogType) {
    }

    override fun onDialogDismissed(type: DialogType) {
    }
}
