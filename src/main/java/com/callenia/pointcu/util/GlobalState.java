/*
 * Shared static fields; the Boolean flags start null, a state distinct from true or false.
 */
package com.callenia.pointcu.util;

public abstract class GlobalState {
    public static final AdLog lock = AdLog.INSTANCE;
    public static Boolean logEnabled = null;
    public static Boolean fileLogEnabled = null;
}
