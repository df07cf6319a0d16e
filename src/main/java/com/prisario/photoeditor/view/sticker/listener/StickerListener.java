/*
 * Callbacks a sticker gives its owner for a tap or a deletion.
 */
package com.prisario.photoeditor.view.sticker.listener;

/**
 * Told when its sticker (a photo of the puzzle's free mode) is tapped or deleted.
 */
public interface StickerListener {

    void onStickerClicked();

    void onStickerDeleted();
}
