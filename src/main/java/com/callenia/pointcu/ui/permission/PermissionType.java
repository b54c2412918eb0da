/*
 * Pairs each permission step with its request code, 1001 through 1006 in declaration order, and
 * maps a code back to its step through PermissionResolver.
 */
package com.callenia.pointcu.ui.permission;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Runtime permission steps of PermissionActivity; code is the request code of each step.
 */
public enum PermissionType {
    PERMISSION_HEALTH(1001),
    PERMISSION_BLE(1002),
    PERMISSION_FINE_LOCATION(1003),
    PERMISSION_MEDIA(1004),
    PERMISSION_NOTIFICATION(1005),
    PERMISSION_BATTERY_IGNORE(1006);

    /**
     * Exposes the constants as a Kotlin EnumEntries list built from values().
     */
    static final EnumEntries<PermissionType> entries = EnumEntriesKt.enumEntries(values());

    final int code;

    PermissionType(int code) {
        this.code = code;
    }

    public final int getRequestCode() {
        return this.code;
    }

    public static PermissionType findByCode(int code) {
        return PermissionResolver.findByCode(code);
    }
}
