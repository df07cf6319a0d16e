/*
 * Carries one Configuration from the screen that saw the change to bus subscribers. The value is
 * fixed once the event is made, and of is the only way to build one.
 */
package common.lib.gallery.base.manager.event;

import android.content.res.Configuration;

/**
 * Bus event: the configuration of a gallery screen changed (rotation, screen size).
 */
public class ConfigChangeEvent {

    private final Configuration configuration;

    private ConfigChangeEvent(Configuration configuration) {
        this.configuration = configuration;
    }

    public static ConfigChangeEvent of(Configuration configuration) {
        return new ConfigChangeEvent(configuration);
    }

    public Configuration getConfiguration() {
        return configuration;
    }
}
