/*
 * Touch callbacks a sticker control fires on finger down, up and move, each given the sticker view
 * and the raw event.
 */
package com.prisario.photoeditor.myview.sticker;

import android.view.MotionEvent;

import com.prisario.photoeditor.view.sticker.StickerView;

public interface StickerActionListener {

    void onActionDown(StickerView stickerView, MotionEvent event);

    void onActionUp(StickerView stickerView, MotionEvent event);

    void onActionMove(StickerView stickerView, MotionEvent event);
}
