/*
 * Names three placement areas, each with a one-letter code and a display label, with no lookup
 * from code back to constant.
 */
package com.callenia.pointcu.data.model.common;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum PlaceType {
    PLACE_HOME("H","홈화면"),
    PLACE_EVENT("B","혜택"),
    PLACE_SHOP("S","샵");

    private static final EnumEntries<PlaceType> $ENTRIES = EnumEntriesKt.enumEntries(values());

    /**
     * Codes H, B and S are distinct, so each code identifies one constant.
     */
    private final String code;
    private final String desc;

    PlaceType(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    @NotNull
    public static EnumEntries<PlaceType> getEntries() {
        return $ENTRIES;
    }

    @NotNull
    public final String getCode() {
        return code;
    }

    @NotNull
    public final String getDesc() {
        return desc;
    }
}
