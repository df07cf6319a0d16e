package core.lib.editor.data.model.config;

/**
 * Settings the editor applies to a sticker it adds; the default one changes nothing.
 */
public class ConfigHolder {
    private static final ConfigHolder DEFAULT = new ConfigHolder();

    public static ConfigHolder getDefault() {
        return DEFAULT;
    }
}
