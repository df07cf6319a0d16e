/*
 * A GridLayoutManager with a flag that turns vertical scrolling off and on. Scrolling is allowed
 * only when both the flag and the grid itself permit it.
 */
package com.prisario.photoeditor.myview.recycler;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * A grid whose vertical scrolling can be switched off, for example while an item is dragged.
 */
public class CanScrollGridLayoutManager extends GridLayoutManager {
    private boolean scrollEnabled = true;

    public CanScrollGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();
    }
}
