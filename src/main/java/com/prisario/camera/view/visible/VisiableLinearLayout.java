/*
 * LinearLayout that forwards its own visibility changes to one listener set through
 * setOnVisiableChangedListener; a later call replaces it and null turns it off.
 */
package com.prisario.camera.view.visible;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A LinearLayout that tells its listener whenever its visibility changes.
 */
public class VisiableLinearLayout extends LinearLayout {
    private VisibleChangedListener listener;

    public VisiableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnVisiableChangedListener(VisibleChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // onVisibilityChanged also fires when an ancestor changes visibility, with that ancestor
        // as changedView; those calls are filtered out here.
        if (changedView == this && listener != null) {
            listener.onVisibleChanged();
        }
    }
}
