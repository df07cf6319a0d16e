/*
 * Passes fixed colours to AppModuleConfig, with the accent reusing the theme colour.
 */
package core.lib.media.data.local.config;

/**
 * This app's module config: blue theme, dark text on white, colour choices enabled.
 */
public class DefaultModuleConfig extends AppModuleConfig {

    public DefaultModuleConfig() {
        super(0xFF2196F3, 0xFF333333, 0xFFFFFFFF, 0xFF2196F3, false);
    }
}
