/*
 * Default touch handling for a sticker control: pressing resets the current sticker's scale,
 * moving zooms and rotates it, and lifting reports the current sticker to the view's operation
 * listener.
 */
package com.prisario.photoeditor.myview.sticker;

import android.view.MotionEvent;

import com.prisario.photoeditor.view.sticker.StickerView;

public class DefaultStickerListener implements StickerActionListener {
    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
        stickerView.resetStickerScale();
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        // The up event is reported only when such a listener is set.
        if (stickerView.getOnStickerOperationListener() != null) {
            stickerView.getOnStickerOperationListener().onStickerUp(stickerView.getCurrentSticker());
        }
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
        stickerView.zoomAndRotateCurrentSticker(event);
    }
}
