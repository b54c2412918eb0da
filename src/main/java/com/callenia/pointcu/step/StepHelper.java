package com.callenia.pointcu.step;

public abstract class StepHelper {
    public static void notifyStepEvent(StepListener listener, int type, long time, String adKey) {
        // The flag passed on is always false.
        listener.onStepEvent(type, time, adKey, false);
    }
}
