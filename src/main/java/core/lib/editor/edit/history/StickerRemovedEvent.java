/*
 * Keeps a reference to the removed sticker itself, so undo can put back that same object.
 */
package core.lib.editor.edit.history;

import com.prisario.photoeditor.myview.sticker.Sticker;

/**
 * A sticker was deleted from the sticker view.
 */
public class StickerRemovedEvent extends HistoryEvent {
    private final Sticker sticker;

    public StickerRemovedEvent(Sticker sticker) {
        this.sticker = sticker;
    }

    public Sticker getSticker() {
        return sticker;
    }
}
