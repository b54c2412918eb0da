/*
 * Timer task whose run posts ShowTicketDialogTask for the owner to the main looper, so the dialog
 * is shown on the main thread.
 */
package com.callenia.pointcu.ui.event.game;

import android.os.Handler;
import android.os.Looper;

public final class ShowTicketDialogTimerTask extends java.util.TimerTask {
    public final RouletteFragment owner;

    public ShowTicketDialogTimerTask(RouletteFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        new Handler(Looper.getMainLooper()).post(new ShowTicketDialogTask(owner));
    }
}
