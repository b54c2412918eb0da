/*
 * A final listener whose shown and dismissed callbacks do nothing; an instance fits wherever a
 * DialogListener is required but unused.
 */
package com.callenia.pointcu.ui.base

import com.callenia.pointcu.ui.dialog.DialogListener
import com.callenia.pointcu.ui.dialog.DialogType

/**
 * A no-op implementation of [DialogListener].
 */
class NoOpDialogListener : DialogListener {
    override fun onDialogShown(type: DialogType) {}
    override fun onDialogDismissed(type: DialogType) {}
}
