/*
 * Maps an integer code to a PermissionType by scanning the entries in order and taking the first
 * whose code field equals it.
 */
package com.callenia.pointcu.ui.permission;

import java.util.Iterator;

public final class PermissionResolver {
    // Falls back to PERMISSION_BATTERY_IGNORE when no entry has the given code.
    public static PermissionType findByCode(int code) {
        PermissionType matchedCode = null;
        Iterator<PermissionType> iterator = PermissionType.entries.iterator();
        while (true) {
            if (iterator.hasNext()) {
                PermissionType next = iterator.next();
                // With duplicate codes, the earliest entry wins because the loop breaks at the
                // first match.
                if (next.code == code) {
                    matchedCode = next;
                    break;
                }
            } else {
                break;
            }
        }
        // A null here means the iterator ran out without a match.
        if (matchedCode == null) {
            return PermissionType.PERMISSION_BATTERY_IGNORE;
        }
        return matchedCode;
    }
}
