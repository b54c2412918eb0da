package com.callenia.pointcu.ui.event.game;

public final class ScratchPollRunnable implements Runnable {
    public final RouletteFragment owner;

    public ScratchPollRunnable(RouletteFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Runs on the main looper, posted by ScratchPollTask.
        owner.finishFragment();
    }
}
