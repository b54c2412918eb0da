/*
 * Turns a millisecond timestamp into a yyyy-MM-dd string in the default locale, or null on
 * failure.
 */
package com.callenia.pointcu.step;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class DateUtils {

    public static final String formatDate(long time) {
        try {
            // Builds a fresh formatter on each call, so no formatter instance is shared between
            // callers.
            return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(time));
        } catch (Exception e) {
            return null;
        }
    }
}
