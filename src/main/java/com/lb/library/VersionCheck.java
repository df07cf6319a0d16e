/*
 * Answers API-level questions by comparing Build.VERSION.SDK_INT with a version code. Every named
 * check goes through isAtLeast, so each one is a plain inclusive test against the running device's
 * level.
 */
package com.lb.library;

import android.os.Build;

/**
 * Checks of the running Android version and the features that come with it.
 */
public class VersionCheck {

    /**
     * The test is inclusive: on a device at level 23, isAtLeast(23) is true and isAtLeast(24) is
     * false.
     */
    public static boolean isAtLeast(int sdk) {
        return Build.VERSION.SDK_INT >= sdk;
    }

    public static boolean isAtLeastM() {
        return isAtLeast(Build.VERSION_CODES.M);
    }

    public static boolean isAtLeastN() {
        return isAtLeast(Build.VERSION_CODES.N);
    }

    /**
     * Android 10 and later, where shared storage (including SD cards) is written through MediaStore
     * without a document-tree grant.
     */
    public static boolean isHighVersion() {
        return isAtLeast(Build.VERSION_CODES.Q);
    }

    public static boolean supportsTranslucentStatus() {
        return isAtLeast(Build.VERSION_CODES.KITKAT);
    }

    public static boolean supportsStatusBarColor() {
        return isAtLeast(Build.VERSION_CODES.LOLLIPOP);
    }

    public static boolean isHardwareLayerSupported() {
        return isAtLeast(Build.VERSION_CODES.HONEYCOMB);
    }

    /**
     * MediaPlayer playback speed (setPlaybackParams) needs Android 6.0.
     */
    public static boolean supportsPlaybackSpeed() {
        // This is the same level test as isAtLeastM, under a feature name.
        return isAtLeastM();
    }
}
