package com.callenia.pointcu.ui.common;

/**
 * Abstract only so it cannot be instantiated; it holds static helpers alone.
 */
public abstract class NullCheckUtil {

    /**
     * Returns normally only for null; any other value throws a ClassCastException.
     *
     * @param object  object that is expected to be null
     */
    public static void requireNull(Object object) {
        if (object == null) return;
        throw new ClassCastException();
    }
}
