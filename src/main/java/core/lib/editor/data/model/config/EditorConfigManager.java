/*
 * Holds nothing itself: setConfig posts the given ConfigHolder on the default EventBus, so only
 * subscribers registered at that moment receive it.
 */
package core.lib.editor.data.model.config;

import common.app.editor.resource.sticker.event.ConfigHolder;
import org.greenrobot.eventbus.EventBus;

/**
 * Takes the editor's sticker config; a new one is posted on the bus, where the own-sticker lists load again.
 */
public class EditorConfigManager {
    private static final EditorConfigManager INSTANCE = new EditorConfigManager();

    public static EditorConfigManager getInstance() {
        return INSTANCE;
    }

    public void setConfig(ConfigHolder config) {
        EventBus.getDefault().post(config);
    }
}
