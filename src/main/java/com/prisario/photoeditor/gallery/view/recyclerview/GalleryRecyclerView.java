/*
 * setAdapter moves a private data observer from the old adapter to the new one. Every reported
 * change refreshes the empty view and, if asked, scrolls to the top. The list and the empty view
 * swap visibility, so while the adapter is empty the list itself is gone.
 */
package com.prisario.photoeditor.gallery.view.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The gallery's list: shows an empty view while its adapter has no rows, and can go back to the
 * top whenever its data changes.
 */
public class GalleryRecyclerView extends RecyclerView {

    private View mEmptyView;
    private boolean mAlwaysScrollToTop;

    /**
     * Only full changes, inserts and removals are observed; item changes and moves neither update
     * the empty view nor scroll.
     */
    private final AdapterDataObserver mObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            onDataChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onDataChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onDataChanged();
        }
    };

    public GalleryRecyclerView(Context context) {
        super(context);
    }

    public GalleryRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        Adapter old = getAdapter();
        // Unregistering keeps the replaced adapter from driving this view.
        if (old != null) old.unregisterAdapterDataObserver(mObserver);
        super.setAdapter(adapter);
        if (adapter != null) adapter.registerAdapterDataObserver(mObserver);
        updateEmptyView();
    }

    private void onDataChanged() {
        updateEmptyView();
        if (mAlwaysScrollToTop) scrollToPosition(0);
    }

    private void updateEmptyView() {
        if (mEmptyView == null) return;
        // A missing adapter counts as empty.
        boolean empty = getAdapter() == null || getAdapter().getItemCount() == 0;
        mEmptyView.setVisibility(empty ? VISIBLE : GONE);
        // A hidden list still gets observer calls, so it shows again when rows arrive.
        setVisibility(empty ? GONE : VISIBLE);
    }

    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
        // Applies the current state right away, so setEmptyView and setAdapter can be called in
        // either order.
        updateEmptyView();
    }

    public void setAlwaysScrollToTop(boolean alwaysScrollToTop) {
        mAlwaysScrollToTop = alwaysScrollToTop;
    }

    /** Shows or hides the scroll bar used to scroll fast through long lists. */
    public void setFastScrollVisibility(boolean visible) {
        // Only toggles the vertical scroll bar.
        setVerticalScrollBarEnabled(visible);
    }
}
