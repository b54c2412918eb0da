/*
 * Forwards a step event to the listener with isInitializing set to false.
 */
package com.callenia.pointcu.step;

public abstract class StepHelper {
    public static void notifyStepEvent(StepListener listener, int step, long duration, String tag) {
        listener.onStepEvent(step, duration, tag, false);
    }
}
