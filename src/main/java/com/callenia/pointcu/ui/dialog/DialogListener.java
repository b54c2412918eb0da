/*
 * Callbacks reporting when a dialog of a DialogType is shown or dismissed.
 */
package com.callenia.pointcu.ui.dialog;

public interface DialogListener {
    void onDialogShown(DialogType type);

    void onDialogDismissed(DialogType type);
}
