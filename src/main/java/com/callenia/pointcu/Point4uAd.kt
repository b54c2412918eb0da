/*
 * Lists promotional ad types, each carrying a Korean description string.
 */
package com.callenia.pointcu

enum class Point4uAd(val desc: String) {
    P4U_AD_EAT("오늘 뭐먹지"),
    P4U_AD_INVENTORY("재고 조회"),
    P4U_AD_NEW_PRODUCT("신상품"),
    P4U_AD_PRE_ORDER("예약 구매")
}
