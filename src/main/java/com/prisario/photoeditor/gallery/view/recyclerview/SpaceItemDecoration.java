/*
 * Every item gets the same offsets, so the outer edges of the grid get half a space as well.
 */
package com.prisario.photoeditor.gallery.view.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing around the items of a gallery grid: half the space on each side of every item,
 * so neighbours end up one space apart.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int mHalfSpace;

    public SpaceItemDecoration(int space) {
        // Integer halving: a space of 5 gives 2 per side, so neighbours end up 4 apart.
        mHalfSpace = space / 2;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.set(mHalfSpace, mHalfSpace, mHalfSpace, mHalfSpace);
    }
}
