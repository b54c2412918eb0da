/*
 * Maps each PopcornAdType ordinal to a switch case number: full 1, reward 2, popup script 3, all
 * others 0. A constant absent at runtime throws NoSuchFieldError, which is caught, so its slot
 * stays 0.
 */
package com.callenia.pointcu.ui.base;

import com.callenia.pointcu.data.model.PopcornAdType;

public abstract class AdKindOrdinalMap {
    public static final int[] $SwitchMap$com$callenia$pointcu$data$model$PopcornAdType;

    static {
        int[] iArr = new int[PopcornAdType.values().length];
        try {
            iArr[PopcornAdType.AD_POPCORN_FULL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[PopcornAdType.AD_POPCORN_REWARD.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[PopcornAdType.MOBIWITH_POPUP_SCRIPT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$callenia$pointcu$data$model$PopcornAdType = iArr;
    }
}
