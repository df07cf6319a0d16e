/*
 * Formats epoch milliseconds with a pattern in the default locale, using a fresh SimpleDateFormat
 * per call because that class is not thread-safe.
 */
package com.lb.library;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting.
 */
public class DateUtil {

    public static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
