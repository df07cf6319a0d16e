/*
 * Forwards touches that land in this container to a bound child view, converted into that child's
 * own coordinates. bindView must be called first; until then touches are not consumed. Each event
 * is copied, shifted by this view's scroll and the child's position, and then mapped through the
 * inverse of the child's transform matrix. A scaled or moved picture therefore receives points as
 * if it had been touched directly.
 */
package com.prisario.photoeditor.view.collage;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The free space of a collage or freestyle editor that holds the (possibly scaled) picture.
 * Touches on the margin around the picture are handed to the bound picture view in its own
 * coordinates, so a drag begun beside the picture still reaches it.
 */
public class CollageSpaceView extends FrameLayout {

    private final Matrix inverse = new Matrix();
    private View boundView;

    public CollageSpaceView(Context context) {
        super(context);
    }

    public CollageSpaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindView(View view) {
        this.boundView = view;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (boundView == null) {
            return false;
        }
        // Works on a copy so the event passed in stays unchanged; the copy is recycled once it has
        // been dispatched.
        MotionEvent mapped = MotionEvent.obtain(event);
        // Moves into the child's layout box: a child at left 20 with no scroll turns x 50 into 30.
        mapped.offsetLocation(getScrollX() - boundView.getLeft(), getScrollY() - boundView.getTop());
        // The matrix is reused across events; its inverse undoes the child's scale, rotation and
        // translation.
        boundView.getMatrix().invert(inverse);
        mapped.transform(inverse);
        boolean handled = boundView.dispatchTouchEvent(mapped);
        mapped.recycle();
        return handled;
    }
}
