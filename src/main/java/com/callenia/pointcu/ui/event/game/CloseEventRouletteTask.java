/*
 * Runs on a Timer background thread, so it posts CloseEventRouletteRunnable for the owner to the
 * main looper, where UI work is allowed.
 */
package com.callenia.pointcu.ui.event.game;

import android.os.Handler;
import android.os.Looper;

public final class CloseEventRouletteTask extends java.util.TimerTask {
    public final EventRouletteFragment owner;

    public CloseEventRouletteTask(EventRouletteFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        new Handler(Looper.getMainLooper()).post(new CloseEventRouletteRunnable(owner));
    }
}
