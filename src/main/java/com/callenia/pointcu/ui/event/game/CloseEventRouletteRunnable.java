package com.callenia.pointcu.ui.event.game;

public final class CloseEventRouletteRunnable implements Runnable {
    public final EventRouletteFragment owner;

    public CloseEventRouletteRunnable(EventRouletteFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Runs on the main thread, posted by CloseEventRouletteTask.
        owner.closeFragment();
    }
}
