/*
 * Timer task that hands the owner to FinishRouletteRunnable on the main looper, moving
 * finishFragment off the Timer's thread.
 */
package com.callenia.pointcu.ui.event.game;

import android.os.Handler;
import android.os.Looper;

public final class FinishRouletteTask extends java.util.TimerTask {
    public final RouletteFragment owner;

    public FinishRouletteTask(RouletteFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        new Handler(Looper.getMainLooper()).post(new FinishRouletteRunnable(owner));
    }
}
