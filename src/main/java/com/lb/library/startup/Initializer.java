/*
 * A single start-up call that passes the Application held by ActivityMonitor to LibraryConfig;
 * ActivityMonitor must be initialised first.
 */
package com.lb.library.startup;

import com.lb.library.ActivityMonitor;
import com.lb.library.LibraryConfig;

/**
 * Start-up set-up of the library for an app whose Application is held by ActivityMonitor.
 */
public class Initializer {

    /**
     * Call after {@code ActivityMonitor.getInstance().init(app)}.
     */
    public static void init() {
        LibraryConfig.getInstance().init(ActivityMonitor.getInstance().getApplication());
    }
}
