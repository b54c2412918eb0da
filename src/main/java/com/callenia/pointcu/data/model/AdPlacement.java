/*
 * Catalogs the app's ad placements. Each has a server code, a short place name, a banner flag and
 * a readable label. A code string maps back to a placement through the parser held in Companion.
 */
package com.callenia.pointcu.data.model;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum AdPlacement {
        REQ_STEP_MISSION_TICKET("D0000195", "mission_ticket", false,"미션 티켓"),
        REQ_GAME_LOTTERY("D0000266", "lottery_time",false,"복권 시간별"),
        REQ_GAME_ROULETTE("D0000197", "roulette_time",false,"룰렛 시간별"),
        REQ_GAME_VIEW_ROULETTE("D0000275", "roulette_view",false,"룰렛 게임 단독 화면"),
        REQ_MONEY_BOX("D0000274", "money_box",false,"저금통"),

        /**
         * Only the BANNER_ entries pass true for isBanner; every REQ_ entry and the unknown entry
         * pass false.
         */
        BANNER_HOME_SMALL("D0000265", "banner_home",true,"배너-애드팝콘 : 홈 리스트 small"),
        BANNER_ROULETTE("D0000289", "banner_roulette",true,"배너-애드팝콘 : 시간별 룰렛 화면 하단 small"),
        BANNER_MISSION_TICKET("D0000290", "banner_mission_ticket",true,"배너-애드팝콘 : 걷기 복권 화면 하단 small"),
        BANNER_ROULETTE_VIEW("D0000292", "banner_roulette_view",true,"배너-애드팝콘 : 룰렛 게임 단독 화면 하단 small"),
        BANNER_LOTTERY("D0000291", "banner_lottery",true,"배너-애드팝콘 : 시간별 복권 화면 하단 small"),

        REQ_CU_AD_NEW_PRODUCT("D0000285", "cu_ad_new_product",false,"CU 광고 - 신상품"),
        REQ_CU_AD_PRE_ORDER("D0000286", "cu_ad_pre_order",false,"CU 광고 - 예약구매"),
        REQ_CU_AD_EAT("D0000283", "cu_ad_eat",false,"CU 광고 - 오늘 뭐먹지"),
        REQ_CU_AD_INVENTORY("D0000284", "cu_ad_inventory",false,"CU 광고 - 재고조회"),

        /**
         * Catch-all entry named unknown; its code and place name differ from every other entry's.
         */
        APP_KEY_AD_UNKNOWN("D0000000", "unknown",false,"알 수 없음");

        /**
         * Built once from values() when the class loads, so getEntries returns the same list on
         * every call.
         */
        private static final EnumEntries<AdPlacement> $ENTRIES = EnumEntriesKt.enumEntries(values());

        private final String code;
        private final String placeName;
        private final String desc;
        private final boolean isBanner;

        /**
         * Parameter order is code, placeName, isBanner, desc, unlike the field order, so each
         * constant passes the flag third, as in BANNER_LOTTERY("D0000291", "banner_lottery", true,
         * ...).
         */
        AdPlacement(String code, String placeName, boolean isBanner, String desc) {
            this.code = code;
            this.placeName = placeName;
            this.isBanner = isBanner;
            this.desc = desc;
        }

        @NotNull
        public static EnumEntries<AdPlacement> getEntries() {
            return $ENTRIES;
        }

        @NotNull
        public final String getCode() {
            return code;
        }

        @NotNull
        public final String getPlaceName() {
            return placeName;
        }

        public final boolean isBanner() {
            return isBanner;
        }

        @NotNull
        public final String getDesc() {
            return desc;
        }

        @NotNull
        public static final AdPlacementParser Companion = AdPlacementParser.INSTANCE;

        /**
         * Delegates the whole lookup to AdPlacementParser.INSTANCE, so the match rule and the
         * result for an unrecognized code are defined there.
         */
        @NotNull
        public static AdPlacement parse(@NotNull String code) {
            return Companion.parse(code);
        }
}
