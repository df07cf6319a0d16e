/*
 * Calls the listener whenever setVisibility actually changes the visibility.
 */
package com.prisario.camerapro.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * The watermark panel; tells its listener when it is shown or hidden.
 */
public class WatermarkItemLayout extends ConstraintLayout {

    public interface OnVisibilityChangedListener {
        void onVisibilityChanged(boolean visible);
    }

    private OnVisibilityChangedListener listener;

    public WatermarkItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVisibilityChangedListener(OnVisibilityChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        // Compared before super so that a real change is detected; repeating the same value
        // notifies nobody.
        boolean changed = visibility != getVisibility();
        super.setVisibility(visibility);
        if (changed && listener != null) {
            // GONE and INVISIBLE both report false.
            listener.onVisibilityChanged(visibility == VISIBLE);
        }
    }
}
