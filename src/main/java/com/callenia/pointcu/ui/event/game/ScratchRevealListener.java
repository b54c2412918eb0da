/*
 * Turns scratch progress into ScratchLotteryFragment state: near-full scratch reveals the view and
 * posts the result, and earlier progress marks the game started.
 */
package com.callenia.pointcu.ui.event.game;

import com.callenia.pointcu.ui.widget.CalleNiaScratchTextView;
import com.callenia.pointcu.ui.widget.ScratchListener;
import com.callenia.pointcu.util.AdLog;

public final class ScratchRevealListener implements ScratchListener {
    public final CalleNiaScratchTextView view;
    public final ScratchLotteryFragment owner;

    public ScratchRevealListener(CalleNiaScratchTextView view, ScratchLotteryFragment owner) {
        this.view = view;
        this.owner = owner;
    }

    @Override
    public void onViewScratched(CalleNiaScratchTextView view) {
        AdLog.logInfo(this.view.getTAG(), "onRevealed() " + (view != null ? view.getText() : null));
    }

    @Override
    public void onProgress(float f) {
        AdLog.logInfo(this.view.getTAG(), "onRevealPercentChangedListener percent : " + f);
        // At 0.92 the view is revealed and the result posted. At 0.3, or at exactly 1.0, which
        // skips the first test, the game is marked started, but only while it is not started yet.
        if (f != 1.0f && f > 0.85f) {
            this.view.reveal();
            owner.postGameResult();
        } else if (f > 0.1f && !owner.isGameStarted()) {
            owner.setGameStarted();
        }
    }
}
