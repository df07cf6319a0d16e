/*
 * getItemOffsets spaces the grid cells while leaving section headers flush, and onDrawOver paints
 * the floating title over the list after the items are drawn. Both ask the adapter about
 * positions, so each position is checked against its count first. The floating title appears only
 * when the adapter also implements SectionedAdapterCallback.
 */
package com.prisario.photoeditor.gallery.view.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.gallery.adapter.SectionAdapter;

/**
 * Decoration of the sectioned photo grids: one pixel of space around every image (headers get
 * none), and, when the adapter gives section titles, a floating header at the top that shows the
 * title of the first visible section.
 */
public class AlbumItemDecoration extends RecyclerView.ItemDecoration {

    private final SectionAdapter<?> mAdapter;
    private final Paint mBackgroundPaint = new Paint();
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mHeaderHeight;
    private final int mTextPadding;

    public AlbumItemDecoration(Context context, SectionAdapter<?> adapter) {
        mAdapter = adapter;
        float density = context.getResources().getDisplayMetrics().density;
        // The header is 36 and the text inset 12 density-independent pixels.
        mHeaderHeight = (int) (36 * density);
        mTextPadding = (int) (12 * density);
        mBackgroundPaint.setColor(Color.WHITE);
        mTextPaint.setColor(0xFF333333);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics()));
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Rows not bound to the adapter, or past its count during a change, get no space, just
        // like headers.
        if (position == RecyclerView.NO_POSITION || position >= mAdapter.getItemCount() || mAdapter.isHeaderPosition(position)) {
            outRect.setEmpty();
        } else {
            // One pixel on each side, so neighbouring images end up two pixels apart.
            outRect.set(1, 1, 1, 1);
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (!(mAdapter instanceof SectionedAdapterCallback) || parent.getChildCount() == 0) {
            return;
        }
        // Child 0 is the topmost visible row, and its section title is the one shown.
        int first = parent.getChildAdapterPosition(parent.getChildAt(0));
        if (first == RecyclerView.NO_POSITION || first >= mAdapter.getItemCount()) {
            return;
        }
        String title = ((SectionedAdapterCallback) mAdapter).getSectionTitle(first);
        // A null or empty title means no floating header is drawn.
        if (title == null || title.isEmpty()) {
            return;
        }
        // The next section's header pushes the floating one up as it arrives.
        int top = 0;
        for (int i = 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION && position < mAdapter.getItemCount() && mAdapter.isHeaderPosition(position)) {
                // When the next header is closer than one header height to the top, the floating
                // header moves up by the difference: with height 36 and the next header at 20, top
                // becomes -16. A header farther down leaves it at 0.
                top = Math.min(0, child.getTop() - mHeaderHeight);
                break;
            }
        }
        c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + mHeaderHeight, mBackgroundPaint);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Centres the text vertically; the font metrics' top and bottom are measured from the
        // baseline, and top is negative.
        float baseline = top + (mHeaderHeight - fm.bottom - fm.top) / 2f;
        c.drawText(title, parent.getPaddingLeft() + mTextPadding, baseline, mTextPaint);
    }
}
