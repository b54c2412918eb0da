/*
 * Timer task that, when fired, makes the wrapped scratch view call retry with an "exception retry"
 * reason string.
 */
package com.callenia.pointcu.ui.widget;

import java.util.TimerTask;

public final class RetryTask extends TimerTask {
    public final CalleNiaScratchTextView scratchView;

    public RetryTask(CalleNiaScratchTextView scratchView) {
        this.scratchView = scratchView;
    }

    @Override
    public final void run() {
        this.scratchView.retry("exception retry");
    }
}
