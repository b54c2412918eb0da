/*
 * Enumerates kinds of UI items, grouped by prefix into offerwalls, services, game areas and
 * banners, each with a server code and a label; no code lookup exists here.
 */
package com.callenia.pointcu.data.model.common;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum UiItemType {
        UI_OFFERWALL_AD_FORUS_API("D0000215","Adforus api"),
        UI_OFFERWALL_N_STATION_API("D0000216","NStation api"),
        UI_SERVICE_MOTTO("D0000217","모또"),
        UI_SERVICE_MOCATION("D0000218","모테이션"),
        UI_OFFERWALL_AD_FORUS_SDK("D0000256","Adforus sdk"),
        UI_OFFERWALL_N_STATION_SDK("D0000257","NStation sdk"),
        /**
         * Declaration order does not follow code order: GAME_COIN_API (D0000259) comes before
         * GAME_RPS_API (D0000258), so ordinal cannot be used to sort by code.
         */
        UI_SERVICE_GAME_COIN_API("D0000259","NStation coin game api"),
        UI_SERVICE_GAME_RPS_API("D0000258","NStation RPS game api"),
        UI_AREA_ROULETTE("D0000239","룰렛 영역"),
        UI_AREA_LOTTERY("D0000249","복권 영역"),
        /**
         * Shares its code D0000265 with AdPlacement.BANNER_HOME_SMALL, so one server code resolves
         * in both enums.
         */
        UI_BANNER_HOME_SMALL("D0000265","배너 홈 - 애드팝콘 small"),
        UI_BANNER_CALLENIA("D0000244","배너 - 애드원(공지, 오퍼월 등)");

        private static final EnumEntries<UiItemType> $ENTRIES = EnumEntriesKt.enumEntries(values());

        private final String code;
        private final String desc;

        UiItemType(String code, String desc) {
            this.code = code;
            this.desc = desc;
        }

        @NotNull
        public static EnumEntries<UiItemType> getEntries() {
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
