/*
 * Gives subclasses empty dialog callbacks, so each one overrides only the shown or dismissed event
 * it needs.
 */
package com.callenia.pointcu.ui.base

import com.callenia.pointcu.ui.dialog.DialogListener
import com.callenia.pointcu.ui.dialog.DialogType

/**
 * A no-op implementation of [DialogListener].
 */
abstract class AbstractDialogListener : DialogListener {
    override fun onDialogShown(type: DialogType) {}
    override fun onDialogDismissed(type: DialogType) {}
}
