/*
 * Default sticker event callbacks that do nothing, so subclasses override only what they handle;
 * onStickerAdded and onTouchEvent instead throw a NullPointerException, so a subclass that
 * receives those must override them.
 */
package com.prisario.photoeditor.myview.sticker;

import android.view.MotionEvent;

public class StickerViewListenerAdapter {
    public void onStickerDeleted(Sticker sticker) {

    }

    public void onStickerAdded(Sticker sticker) {
        throw null;
    }

    public void onStickerClicked(Sticker sticker) {

    }

    public void onStickerDown(Sticker sticker) {

    }

    public void onStickerUp(Sticker sticker) {

    }

    public void onStickerMoved(Sticker sticker) {

    }

    public void onStickerFlipped(Sticker sticker) {
    }

    public void onTouchEvent(MotionEvent event) {
        throw null;
    }

    public void onStickerSelected(Sticker sticker, boolean selected) {

    }
}
