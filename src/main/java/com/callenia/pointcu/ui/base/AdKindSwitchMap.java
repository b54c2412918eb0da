/*
 * Builds the same kind of ordinal table as AdKindOrdinalMap but also numbers
 * AD_POPCORN_REWARD_BANNER, which moves MOBIWITH_POPUP_SCRIPT from 3 to 4. A switch must therefore
 * read the table its case numbers were written for.
 */
package com.callenia.pointcu.ui.base;

import com.callenia.pointcu.data.model.PopcornAdType;

/**
 * Maps each PopcornAdType ordinal to a case number 1 to 4; kinds not listed stay 0.
 */
public abstract class AdKindSwitchMap {
    public static final int[] $SwitchMap$com$callenia$pointcu$data$model$PopcornAdType;

    static {
        // Sized from values(), so every ordinal is a valid index; each NoSuchFieldError catch
        // leaves a missing constant at 0.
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
            iArr[PopcornAdType.AD_POPCORN_REWARD_BANNER.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[PopcornAdType.MOBIWITH_POPUP_SCRIPT.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$callenia$pointcu$data$model$PopcornAdType = iArr;
    }
}
