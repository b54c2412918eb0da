/*
 * Two hooks: one receives the scratched view itself, the other a float progress value.
 */
package com.callenia.pointcu.ui.widget;

public interface ScratchListener {
    void onViewScratched(CalleNiaScratchTextView scratchView);

    void onProgress(float progress);
}
