/*
 * Enumerates the three notice kinds, each with a one-letter key (P, N, F) read through getKey.
 * Companion exposes the NoticeTypeParser instance, and getEntries returns the constants in
 * declaration order.
 */
package com.callenia.pointcu.data.model.notice;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum NoticeType {

    // 개인 알림
    NOTICE_TYPE_PERSONAL("P"),

    // 전체 공시사항
    NOTICE_TYPE_NORMAL("N"),

    // FAQ
    NOTICE_TYPE_FAQ("F");

    @NotNull
    public static final NoticeTypeParser Companion = NoticeTypeParser.INSTANCE;

    @NotNull
    private final String key;

    private static final EnumEntries<NoticeType> entries = EnumEntriesKt.enumEntries(values());

    NoticeType(String key) {
        this.key = key;
    }

    @NotNull
    public static EnumEntries<NoticeType> getEntries() {
        return entries;
    }

    @NotNull
    public final String getKey() {
        return this.key;
    }

}
