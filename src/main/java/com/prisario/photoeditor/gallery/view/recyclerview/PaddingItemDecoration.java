/*
 * Adds bottom space to the last item only, using the item count the layout is working with.
 */
package com.prisario.photoeditor.gallery.view.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves empty space after the last item of a list, so the end of the list is not stuck to the
 * bottom edge.
 */
public class PaddingItemDecoration extends RecyclerView.ItemDecoration {

    private final int mPadding;

    public PaddingItemDecoration(int padding) {
        mPadding = padding;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // The count comes from the layout state, so the padding follows the last row as rows are
        // added or removed.
        if (position != RecyclerView.NO_POSITION && position == state.getItemCount() - 1) {
            outRect.bottom = mPadding;
        }
    }
}
