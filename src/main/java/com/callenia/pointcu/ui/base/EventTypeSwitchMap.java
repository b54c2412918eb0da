/*
 * Maps EventType ordinals to switch case numbers: roulette 1, lottery 2, any other type 0. A
 * constant missing at runtime is caught and left at 0.
 */
package com.callenia.pointcu.ui.base;

import com.callenia.pointcu.data.model.event.EventType;

public abstract class EventTypeSwitchMap {
    public static final int[] $SwitchMap$com$callenia$pointcu$data$model$event$EventType;

    static {
        int[] iArr = new int[EventType.values().length];
        try {
            iArr[EventType.TYPE_ROULETTE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[EventType.TYPE_LOTTERY.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$callenia$pointcu$data$model$event$EventType = iArr;
    }
}
