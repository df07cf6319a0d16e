/*
 * Carries no data; getDefault returns a new instance on each call, just like create.
 */
package common.app.editor.resource.sticker.event;

/**
 * Bus event: the user's own stickers changed (one was saved), so sticker lists load again.
 */
public class ConfigHolder {

    public static ConfigHolder create() {
        return new ConfigHolder();
    }

    public static ConfigHolder getDefault() {
        return create();
    }
}
