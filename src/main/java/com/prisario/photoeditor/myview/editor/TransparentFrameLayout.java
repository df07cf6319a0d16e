/*
 * Behaves as an ordinary frame layout for its children, but the container itself never consumes a
 * touch.
 */
package com.prisario.photoeditor.myview.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A container that takes no touches itself, so touches outside its children reach the views
 * below it.
 */
public class TransparentFrameLayout extends FrameLayout {

    public TransparentFrameLayout(Context context) {
        super(context);
    }

    public TransparentFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on the down event makes this view drop out of the gesture, so the parent
        // offers it to views beneath instead.
        return false;
    }
}
