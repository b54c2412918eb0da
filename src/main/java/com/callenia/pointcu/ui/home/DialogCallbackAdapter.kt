/*
 * Implements DialogListener with empty shown and dismissed handlers, for callers that need a
 * listener but react to neither event.
 */
package com.callenia.pointcu.ui.home

import com.callenia.pointcu.ui.dialog.DialogListener
import com.callenia.pointcu.ui.dialog.DialogType

class DialogCallbackAdapter : DialogListener {
    override fun onDialogShown(type: DialogType) {
        // No-op
    }

    override fun onDialogDismissed(type: DialogType) {
        // No-op
    }
}
