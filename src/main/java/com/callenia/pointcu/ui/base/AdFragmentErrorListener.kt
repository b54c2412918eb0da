/*
 * Answers both dialog callbacks by doing nothing, so it can fill any DialogListener argument that
 * needs no reaction.
 */
package com.callenia.pointcu.ui.base

import com.callenia.pointcu.ui.dialog.DialogListener
import com.callenia.pointcu.ui.dialog.DialogType

/**
 * A no-op implementation of [DialogListener].
 */
class AdFragmentErrorListener : DialogListener {
    override fun onDialogShown(type: DialogType) {}
    override fun onDialogDismissed(type: DialogType) {}
}
