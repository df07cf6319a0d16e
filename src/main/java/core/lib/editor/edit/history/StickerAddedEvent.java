/*
 * Keeps a reference to the added sticker itself, so undo and redo act on that same object.
 */
package core.lib.editor.edit.history;

import com.prisario.photoeditor.myview.sticker.Sticker;

/**
 * A sticker was added to the sticker view.
 */
public class StickerAddedEvent extends HistoryEvent {
    private final Sticker sticker;

    public StickerAddedEvent(Sticker sticker) {
        this.sticker = sticker;
    }

    public Sticker getSticker() {
        return sticker;
    }
}
