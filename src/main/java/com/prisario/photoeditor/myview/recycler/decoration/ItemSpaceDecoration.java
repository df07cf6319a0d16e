/*
 * Pads every item by 2dp on all four sides. Neighbours are therefore 4dp apart, while the list's
 * outer edges get 2dp.
 */
package com.prisario.photoeditor.myview.recycler.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts a 4dp gap around every item of a list or grid.
 */
public class ItemSpaceDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Truncates to whole pixels; at a density of 2.625 this gives 5px.
        int space = (int) (2 * view.getResources().getDisplayMetrics().density);
        outRect.set(space, space, space, space);
    }
}
