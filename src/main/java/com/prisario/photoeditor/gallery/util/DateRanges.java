/*
 * Builds the text for timeline day headers and video lengths. Day headers are memoised per local
 * calendar day in a static map guarded by the class lock, and clearCache() empties it. Durations
 * are computed fresh each time.
 */
package com.prisario.photoeditor.gallery.util;

import android.text.format.DateUtils;

import com.lb.library.ActivityMonitor;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Formats the day titles of the timelines and the durations of videos. Day titles are cached;
 * the cache is cleared when the date or the locale changes.
 */
public class DateRanges {

    private static final Map<Long, String> sCache = new HashMap<>();

    /** The day of the time, e.g. "Today", "Yesterday" or "March 5, 2021", in the current locale. */
    public static synchronized String formatDate(long time) {
        // Adding the zone offset before dividing turns the instant into a local day number, so all
        // times on the same local calendar day share one cache key.
        long day = (time + TimeZone.getDefault().getOffset(time)) / DateUtils.DAY_IN_MILLIS;
        String text = sCache.get(day);
        if (text == null) {
            long now = System.currentTimeMillis();
            // Within two days of now, either way, the text is relative at day resolution. Anything
            // further away gets an absolute date that includes the year.
            if (Math.abs(now - time) < 2 * DateUtils.DAY_IN_MILLIS) {
                text = DateUtils.getRelativeTimeSpanString(time, now, DateUtils.DAY_IN_MILLIS).toString();
            } else {
                text = DateUtils.formatDateTime(ActivityMonitor.getInstance().getApplication(), time,
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
            }
            sCache.put(day, text);
        }
        return text;
    }

    public static synchronized void clearCache() {
        sCache.clear();
    }

    /** "m:ss", or "h:mm:ss" from one hour on. */
    public static String formatDuration(long millis) {
        // Not clamped, and the minutes are not zero-padded in the short form: 65000 gives "1:05"
        // and 3725000 gives "1:02:05".
        long s = millis / 1000;
        if (s >= 3600) {
            return String.format(Locale.getDefault(), "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
        }
        return String.format(Locale.getDefault(), "%d:%02d", s / 60, s % 60);
    }
}
