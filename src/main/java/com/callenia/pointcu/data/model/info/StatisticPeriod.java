/*
 * Lists the day, week and month statistics periods, each with a 1-based index, a string key and
 * the matching java.util.Calendar field.
 */
package com.callenia.pointcu.data.model.info;

import java.util.Calendar;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum StatisticPeriod {
    STATISTIC_PERIOD_DATE(1, "day", Calendar.DAY_OF_MONTH),
    STATISTIC_PERIOD_WEEK(2, "week", Calendar.WEEK_OF_MONTH),
    STATISTIC_PERIOD_MONTH(3, "month", Calendar.MONTH);

    private static final EnumEntries<StatisticPeriod> $ENTRIES = EnumEntriesKt.enumEntries(values());

    /**
     * Starts at 1, so it equals ordinal() + 1: STATISTIC_PERIOD_WEEK has ordinal 1 and index 2.
     */
    private final int index;

    @NotNull
    private final String key;

    /**
     * A Calendar field constant; WEEK_OF_MONTH depends on the calendar's first-day-of-week and
     * minimal-days settings.
     */
    private final int calendarField;

    StatisticPeriod(int index, String key, int calendarField) {
        this.index = index;
        this.key = key;
        this.calendarField = calendarField;
    }

    @NotNull
    public static EnumEntries<StatisticPeriod> getEntries() {
        return $ENTRIES;
    }

    public final int getIndex() {
        return this.index;
    }

    @NotNull public final String getKey() {
        return this.key;
    }

    public final int getCalendarField() {
        return this.calendarField;
    }
}
