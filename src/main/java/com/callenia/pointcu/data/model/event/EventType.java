/*
 * Defines event kinds by short string code and label; lookup from a code goes through the
 * EventTypeParser held in Companion.
 */
package com.callenia.pointcu.data.model.event;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum EventType {
        TYPE_ROULETTE("R", "룰렛"),
        TYPE_LOTTERY("L", "복권"),
        TYPE_SURVEY("S", "설문"),
        /**
         * Its code S_C begins with S, the survey code, so only a whole-string match tells the two
         * apart.
         */
        TYPE_SURVEY_COMPLETE("S_C", "설문 완료");

        private static final EnumEntries<EventType> $ENTRIES = EnumEntriesKt.enumEntries(values());

        private final String code;
        private final String desc;

        EventType(String code, String desc) {
            this.code = code;
            this.desc = desc;
        }

        @NotNull
        public static EnumEntries<EventType> getEntries() {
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

        /**
         * Exposes the parser's single instance; there is no static parse shortcut on this enum, so
         * callers go through Companion.
         */
        @NotNull
        public static final EventTypeParser Companion = EventTypeParser.INSTANCE;
}
