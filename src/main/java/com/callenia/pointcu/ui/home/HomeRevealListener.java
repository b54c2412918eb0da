/*
 * Links a home scratch view to LotteryHomeFragment. The ticket request starts when the view
 * reports itself scratched, not from progress.
 */
package com.callenia.pointcu.ui.home;

import com.callenia.pointcu.ui.widget.CalleNiaScratchTextView;
import com.callenia.pointcu.ui.widget.ScratchListener;
import com.callenia.pointcu.util.AdLog;

public final class HomeRevealListener implements ScratchListener {
    public final CalleNiaScratchTextView view;
    public final LotteryHomeFragment owner;

    public HomeRevealListener(CalleNiaScratchTextView view, LotteryHomeFragment owner) {
        this.view = view;
        this.owner = owner;
    }

    @Override
    public void onViewScratched(CalleNiaScratchTextView view) {
        AdLog.logInfo(this.view.getTAG(), "onRevealed() " + (view != null ? view.getText() : null));
        owner.launchMissionTicketRequest();
    }

    @Override
    public void onProgress(float f) {
        AdLog.logInfo(this.view.getTAG(), "onRevealPercentChangedListener percent : " + f);
        // Progress such as 0.9 only forces the reveal. At 0.3, or at exactly 1.0, which skips the
        // first test, a request is marked pending when none is.
        if (f != 1.0f && f > 0.85f) {
            this.view.reveal();
        } else if (f > 0.1f && !owner.isRequestPending()) {
            owner.markRequestPending();
        }
    }
}
