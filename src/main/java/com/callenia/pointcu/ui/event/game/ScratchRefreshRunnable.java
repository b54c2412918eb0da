package com.callenia.pointcu.ui.event.game;

public final class ScratchRefreshRunnable implements Runnable {
    public final EventRouletteFragment owner;

    public ScratchRefreshRunnable(EventRouletteFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Runs on the main thread, posted by ScratchRefreshTask.
        owner.closeFragment();
    }
}
