/*
 * Gives every item in the last row of a list or grid a bottom offset equal to the fixed end space
 * plus an adjustable bottom space. Other items get a bottom offset of 0.
 */
package com.prisario.camerapro.views;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Space under the last row of a grid, so its items can scroll clear of what covers the bottom of
 * the list: a fixed part and a part that changes (e.g. while a bar shows).
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int endSpace;
    private int bottomSpace;

    public SpacingItemDecoration(int endSpace, int bottomSpace) {
        this.endSpace = endSpace;
        this.bottomSpace = bottomSpace;
    }

    /**
     * Takes effect the next time item offsets are computed.
     */
    public void setBottomSpace(int bottomSpace) {
        this.bottomSpace = bottomSpace;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        int position = parent.getChildAdapterPosition(view);
        // Without an adapter or a position, the offsets are left untouched.
        if (adapter == null || position == RecyclerView.NO_POSITION) return;
        // Layouts other than GridLayoutManager count as a single column.
        int span = parent.getLayoutManager() instanceof GridLayoutManager ? ((GridLayoutManager) parent.getLayoutManager()).getSpanCount() : 1;
        int count = adapter.getItemCount();
        // First position of the last row, e.g. 10 items in 3 columns gives 9, and 11 items gives 9
        // as well (positions 9 and 10).
        int lastRowStart = count - 1 - (count - 1) % span;
        outRect.bottom = position >= lastRowStart ? endSpace + bottomSpace : 0;
    }
}
