/*
 * Touch handler that removes the sticker view's current sticker when the finger lifts; down and
 * move are ignored, so removal happens only on release.
 */
package com.prisario.photoeditor.myview.sticker;

import android.view.MotionEvent;

import com.prisario.photoeditor.view.sticker.StickerView;

public class DeleteStickerListener implements StickerActionListener {
    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {

    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.removeCurrentSticker();
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {

    }
}
