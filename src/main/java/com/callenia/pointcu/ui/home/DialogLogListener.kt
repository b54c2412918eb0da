/*
 * Implements DialogListener by writing one debug log line with the dialog type for each callback
 * under the fragment's log tag, changing no state.
 */
package com.callenia.pointcu.ui.home

import com.callenia.pointcu.ui.dialog.DialogListener
import com.callenia.pointcu.ui.dialog.DialogType
import com.callenia.pointcu.util.AdLog

internal class DialogLogListener(private val home: HomeFragment) : DialogListener {
    override fun onDialogShown(type: DialogType) {
        AdLog.logDebug(home.logTag, "onDialogClickLeft type : $type")
    }

    override fun onDialogDismissed(type: DialogType) {
        AdLog.logDebug(home.logTag, "onDialogClickRight type : $type")
    }
}
