/*
 * An immutable value made on the update worker and read by the listener on the main thread.
 */
package com.prisario.update;

/**
 * What an update check found: whether the published version code is above the installed one.
 */
public class UpdateCheckResult {
    private final boolean newVersion;

    public UpdateCheckResult(boolean newVersion) {
        this.newVersion = newVersion;
    }

    public boolean hasNewVersion() {
        return newVersion;
    }
}
