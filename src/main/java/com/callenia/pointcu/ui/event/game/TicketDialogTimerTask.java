/*
 * Moves work from the Timer's background thread to the main looper by posting TicketDialogRunnable
 * for the owner EventRouletteFragment.
 */
package com.callenia.pointcu.ui.event.game;

import android.os.Handler;
import android.os.Looper;

public final class TicketDialogTimerTask extends java.util.TimerTask {
    public final EventRouletteFragment owner;

    public TicketDialogTimerTask(EventRouletteFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        new Handler(Looper.getMainLooper()).post(new TicketDialogRunnable(owner));
    }
}
