/*
 * Callback contract for step-counting updates: state changes, messages, progress, step events and
 * completion.
 */
package com.callenia.pointcu.step;

public interface StepListener {

    void onStateChange(int state);

    void onMessage(String message);

    void onProgress(int step, long duration);

    /**
     * StepHelper always passes false for isInitializing.
     */
    void onStepEvent(int step, long duration, String tag, boolean isInitializing);

    void onComplete();
}
