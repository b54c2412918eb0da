/*
 * A dialog listener whose shown and dismissed callbacks are both empty, so the dialog triggers no
 * follow-up.
 */
package com.callenia.pointcu.ui.base

import com.callenia.pointcu.ui.dialog.DialogListener
import com.callenia.pointcu.ui.dialog.DialogType

class AdvertiseErrorListener : DialogListener {
    override fun onDialogShown(type: DialogType) {}
    override fun onDialogDismissed(type: DialogType) {}
}
