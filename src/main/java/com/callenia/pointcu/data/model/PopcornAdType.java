/*
 * Lists ad formats, each with a server code, a display label and a short log tag, and maps a code
 * string back to a format through the parser held in Companion.
 */
package com.callenia.pointcu.data.model;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum PopcornAdType {
        AD_POPCORN_BANNER("D0000261","애드팝콘 배너", "banner"),
        AD_POPCORN_REWARD("D0000263","애드팝콘 보상", "reward"),
        AD_POPCORN_FULL("D0000262","애드팝콘 전면", "full"),
        /**
         * Log tags are not unique: this entry and the next both use "rb", so a tag cannot identify
         * a single format; the code differs per entry.
         */
        AD_POPCORN_REWARD_BANNER("D0000276","애드팝콘 리워드 배너", "rb"),
        AD_POPCORN_NAM_BANNER_NATIVE("D0000293","애드팝콘 NAM 네이티브 배너", "rb"),
        MOBIWITH_POPUP_SCRIPT("D0000246","MobiWith Script 팝업", "mobiwith"),
        AD_POPCORN_BANNER_POPUP("D0000287","CU광고-애드팝콘 배너 팝업(300x250)", "banner_popup");

        private static final EnumEntries<PopcornAdType> $ENTRIES = EnumEntriesKt.enumEntries(values());

        private final String code;
        private final String desc;
        private final String log;

        PopcornAdType(String code, String desc, String log) {
            this.code = code;
            this.desc = desc;
            this.log = log;
        }

        @NotNull
        public static EnumEntries<PopcornAdType> getEntries() {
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

        @NotNull
        public final String getLog() {
            return log;
        }

        @NotNull
        public static final PopcornAdTypeParser Companion = PopcornAdTypeParser.INSTANCE;

        /**
         * Delegates to PopcornAdTypeParser.INSTANCE; the match rule and the result for an unknown
         * code live there.
         */
        @NotNull
        public static PopcornAdType parse(@NotNull String code) {
            return Companion.parse(code);
        }
}
