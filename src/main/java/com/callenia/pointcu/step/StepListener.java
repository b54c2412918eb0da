package com.callenia.pointcu.step;

public interface StepListener {

    void onStateChange(int state);

    void onMessage(String message);

    void onProgress(int state, long time);

    /**
     * StepHelper always passes false for flag.
     */
    void onStepEvent(int type, long time, String adKey, boolean flag);

    void onComplete();
}
