/*
 * Maps each EventType ordinal to a case number (roulette 1, lottery 2, survey 3, survey complete
 * 4) so a switch can branch on the number.
 */
package com.callenia.pointcu.ui.common;

import com.callenia.pointcu.data.model.event.EventType;

/**
 * Ordinal lookup table used when switching on {@link EventType}.
 */
public abstract class EventTypeSwitchMap {
    public static final int[] $SwitchMap$com$callenia$pointcu$data$model$event$EventType;

    static {
        int[] map = new int[EventType.values().length];
        // If a constant is absent from the runtime EventType, its lookup throws NoSuchFieldError;
        // the catch leaves that slot at 0, which matches no case.
        try {
            map[EventType.TYPE_ROULETTE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[EventType.TYPE_LOTTERY.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[EventType.TYPE_SURVEY.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            map[EventType.TYPE_SURVEY_COMPLETE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$callenia$pointcu$data$model$event$EventType = map;
    }
}
