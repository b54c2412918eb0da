/*
 * Single no-argument hook with no return value and no result data.
 */
package com.callenia.pointcu.ui.widget;

public interface ScratchCallback {
    void onDone();
}
