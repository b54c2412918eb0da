/*
 * Single-method callback invoked on a dialog's confirm action.
 */
package com.callenia.pointcu.ui.dialog;

public interface SimpleDialogCallback {
    void onConfirm();
}
