/*
 * A singleton whose init copies the app's debuggable flag into LogUtil's debug switch, so the
 * library's debug logging follows the build.
 */
package com.lb.library;

import android.app.Application;
import android.content.pm.ApplicationInfo;

/**
 * Library-wide settings taken from the app at start-up.
 */
public class LibraryConfig {

    private static final LibraryConfig INSTANCE = new LibraryConfig();

    public static LibraryConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Turns the library's debug output on for a debuggable build of the app.
     */
    public void init(Application application) {
        // FLAG_DEBUGGABLE is set only for debuggable builds, so other builds switch debug output
        // off.
        LogUtil.setDebug((application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }
}
