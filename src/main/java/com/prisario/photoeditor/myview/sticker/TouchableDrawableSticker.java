/*
 * A drawable sticker that is also a touch target: down, up and move events it receives are passed
 * on to an attached StickerActionListener. It also stores a padding, x and y offsets and an action
 * type, each read through a getter.
 */
package com.prisario.photoeditor.myview.sticker;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.prisario.photoeditor.view.sticker.StickerView;

/**
 * 带触摸监听
 */
public class TouchableDrawableSticker extends DrawableSticker implements StickerActionListener {
    /**
     * Target of every forwarded event; while null, touches on this sticker do nothing.
     */
    private StickerActionListener operationListener;
    /**
     * Defaults to 20 until setPadding changes it.
     */
    private float padding = 20.0f;
    private float offsetX;
    private float offsetY;
    /**
     * Fixed at construction; there is no setter.
     */
    private int actionType = 0;

    public TouchableDrawableSticker(Drawable drawable, int actionType) {
        super(drawable);
        this.actionType = actionType;
    }

    public float getPadding() {
        return padding;
    }

    public int getActionType() {
        return actionType;
    }

    public void draw(Canvas canvas, Paint paint) {
        super.draw(canvas);
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
        // Each handler checks the listener on its own, so it can be set or cleared between events.
        if (this.operationListener != null) {
            this.operationListener.onActionDown(stickerView, event);
        }
    }

    public void setOperationListener(StickerActionListener operationListener) {
        this.operationListener = operationListener;
    }

    public void setPadding(float padding) {
        this.padding = padding;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        if (this.operationListener != null) {
            this.operationListener.onActionUp(stickerView, event);
        }
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
        if (this.operationListener != null) {
            this.operationListener.onActionMove(stickerView, event);
        }
    }
}
