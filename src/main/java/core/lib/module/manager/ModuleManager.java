/*
 * One shared holder whose config stays null until setConfig first runs.
 */
package core.lib.module.manager;

import core.lib.media.data.local.config.AppModuleConfig;

/**
 * Holds the module config the app set at start-up.
 */
public class ModuleManager {
    private static final ModuleManager sInstance = new ModuleManager();
    private AppModuleConfig mConfig;

    public static ModuleManager getInstance() {
        return sInstance;
    }

    /**
     * With replace false, a config already set is kept.
     */
    public void setConfig(AppModuleConfig config, boolean replace) {
        // The first config set stays in place unless a later call passes replace as true.
        if (replace || mConfig == null) {
            mConfig = config;
        }
    }

    public AppModuleConfig getConfig() {
        return mConfig;
    }
}
