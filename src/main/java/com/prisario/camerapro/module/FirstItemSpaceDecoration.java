/*
 * Widens the leading gap of the first filter cell: the parent class sets the usual gaps, then item
 * 0's left edge (right edge when rtl) is overwritten with firstSpace, which FilterUI sets to 56dp.
 */
package com.prisario.camerapro.module;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class FirstItemSpaceDecoration extends FilterUI.SpaceItemDecoration {
    final FilterUI filterUI;
    final int firstSpace;

    FirstItemSpaceDecoration(FilterUI filterUI, int firstSpace) {
        // Binds the inner superclass to this FilterUI, whose space and rtl fields it reads.
        filterUI.super();
        this.filterUI = filterUI;
        this.firstSpace = firstSpace;
    }

    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (parent.getChildAdapterPosition(view) == 0) {
            if (filterUI.rtl) {
                outRect.right = firstSpace;
            } else {
                outRect.left = firstSpace;
            }
        }
    }
}
