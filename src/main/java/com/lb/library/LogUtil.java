/*
 * Debug logging gated by a public static switch that LibraryConfig.init sets, plus error logging
 * that always writes.
 */
package com.lb.library;

import android.util.Log;

/**
 * Logging, and the library's debug switch {@link #DEBUG}.
 */
public class LogUtil {

    public static boolean DEBUG;

    public static void setDebug(boolean on) {
        DEBUG = on;
    }

    /**
     * Debug message; written only while the debug switch is on.
     */
    public static void log(String tag, String message) {
        if (DEBUG) {
            Log.d(tag, message);
        }
    }

    public static void e(String tag, Throwable throwable) {
        // String.valueOf turns a null message into the text "null", and the throwable's stack
        // trace is logged with it.
        Log.e(tag, String.valueOf(throwable.getMessage()), throwable);
    }
}
