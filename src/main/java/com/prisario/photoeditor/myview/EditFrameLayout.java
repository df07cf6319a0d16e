/*
 * Reports each change of this FrameLayout's size to one listener, which can then fit the picture
 * to the new area. The report also happens on the first layout, because the system calls
 * onSizeChanged when the first size is assigned.
 */
package com.prisario.photoeditor.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The editor's picture area; tells its listener when its size changes, so the picture can be
 * fitted again.
 */
public class EditFrameLayout extends FrameLayout {

    public interface OnViewSizeChangeListener {
        void onViewSizeChanged(int w, int h);
    }

    private OnViewSizeChangeListener onViewSizeChangeListener;

    public EditFrameLayout(Context context) {
        super(context);
    }

    public EditFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnViewSizeChangeListener(OnViewSizeChangeListener listener) {
        this.onViewSizeChangeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The listener is called after the superclass has handled the change, and receives only
        // the new width and height.
        super.onSizeChanged(w, h, oldw, oldh);
        if (onViewSizeChangeListener != null) {
            onViewSizeChangeListener.onViewSizeChanged(w, h);
        }
    }
}
