/*
 * Turns scratch progress on a lottery scratch view into LotteryFragment state changes, logging
 * each event under the view's tag.
 */
package com.callenia.pointcu.ui.event.game;

import com.callenia.pointcu.ui.widget.CalleNiaScratchTextView;
import com.callenia.pointcu.ui.widget.ScratchListener;
import com.callenia.pointcu.util.AdLog;

public final class ScratchRevealBinder implements ScratchListener {
    public final CalleNiaScratchTextView view;
    public final LotteryFragment owner;

    public ScratchRevealBinder(CalleNiaScratchTextView view, LotteryFragment owner) {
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
        // Progress above 0.85 but not exactly 1.0, such as 0.9, reveals the view and posts the
        // result. Progress such as 0.5, or even 1.0, marks the game started if it is not started
        // yet.
        if (f != 1.0f && f > 0.85f) {
            this.view.reveal();
            owner.postGameResult();
        } else if (f > 0.1f && !owner.isGameStarted()) {
            owner.setGameStarted();
        }
    }
}
