/*
 * The ad settings live in static fields, so INSTANCE holds no state of its own. It only gives
 * toString something to report. Setters write the fields one at a time, and clear resets them all
 * together.
 */
package com.callenia.pointcu;

/**
 * The ad SDK settings from the last mediation config (CalleNiaManager sets them on success and
 * clears them on failure).
 */
public final class SspConfig {
    public static final SspConfig INSTANCE = new SspConfig();

    private static boolean useGoogle;
    private static String ransCode;
    private static String appKey;
    private static String appSession;
    private static String codeKey;
    private static String session;

    /**
     * A private constructor keeps INSTANCE as the only object.
     */
    private SspConfig() {
    }

    public static void setUseGoogle(boolean value) { useGoogle = value; }
    public static void setRansCode(String value) { ransCode = value; }
    public static void setAppKey(String value) { appKey = value; }
    public static void setAppSession(String value) { appSession = value; }
    public static void setCodeKey(String value) { codeKey = value; }
    public static void setSession(String value) { session = value; }

    public static void clear() {
        // After clear, toString shows useGoogle=false and null for every string.
        useGoogle = false;
        ransCode = null;
        appKey = null;
        appSession = null;
        codeKey = null;
        session = null;
    }

    @Override
    public String toString() {
        return "SspConfig(useGoogle=" + useGoogle + ", ransCode=" + ransCode + ", appKey=" + appKey
                + ", appSession=" + appSession + ", codeKey=" + codeKey + ", session=" + session + ")";
    }
}
