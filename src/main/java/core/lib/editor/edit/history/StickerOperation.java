/*
 * Records two snapshots of one text sticker. saveOldState is called before the change and
 * saveNewState after it; a state not yet saved reads as null.
 */
package core.lib.editor.edit.history;

import com.prisario.photoeditor.view.sticker.TextSticker;

/**
 * A change to a text sticker's text or style: the state is taken before and after the change so
 * undo and redo can apply either one.
 */
public class StickerOperation extends HistoryEvent {
    private final TextSticker stickerText;
    private TextSticker.State beforeState;
    private TextSticker.State afterState;

    public StickerOperation(TextSticker stickerText) {
        this.stickerText = stickerText;
    }

    public void saveOldState() {
        // Each call replaces the earlier snapshot, so only the last call before the change counts.
        beforeState = stickerText.saveState();
    }

    public void saveNewState() {
        afterState = stickerText.saveState();
    }

    public TextSticker getStickerText() {
        return stickerText;
    }

    public TextSticker.State getBeforeState() {
        return beforeState;
    }

    public TextSticker.State getAfterState() {
        return afterState;
    }
}
