/*
 * Numbers the home menu entries and exposes HomeMenuItemParser for lookups.
 */
package com.callenia.pointcu.data.model.home;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum HomeMenuItem {
         RANKING(1),
         MY_PAGE(2),
         ALARM(3),
         MY_BADGE(4),
         FRIENDS(5),
         COUPON(6),
         PANEL_JOIN(7),
         PANEL_INVITE(8),
         PANEL_CHANGE(9),
         BENEFIT(10),
         FARM(11);

        private static final EnumEntries<HomeMenuItem> $ENTRIES = EnumEntriesKt.enumEntries(values());

        /**
         * Codes run 1 to 11 in declaration order, so each equals ordinal() + 1; FARM has ordinal
         * 10 and code 11. Inserting a constant mid-list requires renumbering later codes to keep
         * this.
         */
        private final int code;

        HomeMenuItem(int code) {
            this.code = code;
        }

        @NotNull
        public static EnumEntries<HomeMenuItem> getEntries() {
            return $ENTRIES;
        }

        public final int getCode() {
            return code;
        }

        /**
         * Lookup from an int code goes through this shared parser instance.
         */
        @NotNull
        public static final HomeMenuItemParser Companion = HomeMenuItemParser.INSTANCE;
}
