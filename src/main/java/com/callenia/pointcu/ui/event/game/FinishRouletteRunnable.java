package com.callenia.pointcu.ui.event.game;

public final class FinishRouletteRunnable implements Runnable {
    public final RouletteFragment owner;

    public FinishRouletteRunnable(RouletteFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Runs on the main looper, posted by FinishRouletteTask.
        owner.finishFragment();
    }
}
