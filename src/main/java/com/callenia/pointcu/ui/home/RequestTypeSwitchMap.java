/*
 * Maps AdPlacement ordinals to case numbers, step mission ticket 1 and money box 2, leaving other
 * placements at 0.
 */
package com.callenia.pointcu.ui.home;

import com.callenia.pointcu.data.model.AdPlacement;

/**
 * Ordinal lookup table used when switching on {@link AdPlacement}.
 */
public abstract class RequestTypeSwitchMap {
    public static final int[] $SwitchMap$com$callenia$pointcu$data$model$AdPlacement;

    static {
        int[] map = new int[AdPlacement.values().length];
        // If a constant is missing at runtime, NoSuchFieldError is caught and its slot stays 0.
        try {
            map[AdPlacement.REQ_STEP_MISSION_TICKET.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[AdPlacement.REQ_MONEY_BOX.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$callenia$pointcu$data$model$AdPlacement = map;
    }
}
