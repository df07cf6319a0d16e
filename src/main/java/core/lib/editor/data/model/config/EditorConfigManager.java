package core.lib.editor.data.model.config;

/**
 * Holds the editor's current {@link ConfigHolder}.
 */
public class EditorConfigManager {
    private static final EditorConfigManager INSTANCE = new EditorConfigManager();
    private ConfigHolder config = ConfigHolder.getDefault();

    public static EditorConfigManager getInstance() {
        return INSTANCE;
    }

    public void setConfig(ConfigHolder config) {
        this.config = config;
    }
}
