package com.lb.library;

import android.util.Log;

/**
 * Logging, and the library's debug switch. DEBUG, debug, enabled and isDebug are that one switch
 * under the names callers use; {@link #setDebug} sets them all.
 */
public class LogUtil {

    public static boolean DEBUG;
    public static boolean debug;
    public static boolean enabled;
    public static boolean isDebug;

    public static void setDebug(boolean on) {
        DEBUG = debug = enabled = isDebug = on;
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
        Log.e(tag, String.valueOf(throwable.getMessage()), throwable);
    }

    public static void logError(String tag, Throwable throwable) {
        e(tag, throwable);
    }
}
