/*
 * Turns the raw callbacks of StickerViewListenerAdapter into the editor-level hooks declared here.
 * Deletes, clicks, moves and flips all end in onStickerOperation, while press, lift, selection and
 * stray touches get hooks of their own. Subclasses override only the empty hooks they need; the
 * adapter overrides at the bottom hold all the routing.
 */
package com.prisario.photoeditor.view.sticker;

import android.view.MotionEvent;

import com.prisario.photoeditor.myview.sticker.Sticker;
import com.prisario.photoeditor.myview.sticker.StickerViewListenerAdapter;

/**
 * The sticker callbacks of the editors of the library, on top of the ones {@link StickerView}
 * reports: a press outside every sticker, a sticker becoming selected, a finger down on or up
 * from a sticker, and one hook for any change to an existing sticker. Override what is needed.
 */
public abstract class OnStickerOperationListener extends StickerViewListenerAdapter {

    /** Any change to an existing sticker: moved, tapped, flipped or deleted. */
    public void onStickerOperation(Sticker sticker) {
    }

    public void onStickerSelected(Sticker sticker) {
    }

    public void onStickerDoubleTapped(Sticker sticker) {
    }

    public void onStickerTouchedDown(Sticker sticker) {
    }

    public void onStickerDragFinished(Sticker sticker) {
    }

    public void onStickerZoomFinished(Sticker sticker) {
    }

    public void onTouchOutside(MotionEvent event) {
    }

    /**
     * Adding is not treated as an operation on an existing sticker, so it reaches neither
     * onStickerOperation nor any other hook.
     */
    @Override
    public void onStickerAdded(Sticker sticker) {
    }

    @Override
    public void onStickerDeleted(Sticker sticker) {
        onStickerOperation(sticker);
    }

    @Override
    public void onStickerClicked(Sticker sticker) {
        onStickerOperation(sticker);
    }

    @Override
    public void onStickerMoved(Sticker sticker) {
        onStickerOperation(sticker);
    }

    /** The sticker view reports a double tap as a flip. */
    @Override
    public void onStickerFlipped(Sticker sticker) {
        onStickerDoubleTapped(sticker);
        onStickerOperation(sticker);
    }

    @Override
    public void onStickerDown(Sticker sticker) {
        onStickerTouchedDown(sticker);
    }

    /**
     * Every onStickerUp becomes onStickerDragFinished, whether or not the sticker actually moved.
     */
    @Override
    public void onStickerUp(Sticker sticker) {
        onStickerDragFinished(sticker);
    }

    /**
     * Deselection is dropped; only selected == true reaches the one-argument hook.
     */
    @Override
    public void onStickerSelected(Sticker sticker, boolean selected) {
        if (selected) {
            onStickerSelected(sticker);
        }
    }

    /**
     * StickerView sends onTouchEvent only when a press lands on no sticker, which is why it maps
     * to onTouchOutside.
     */
    @Override
    public void onTouchEvent(MotionEvent event) {
        onTouchOutside(event);
    }
}
