/*
 * A RecyclerView adapter base that can show one header row at position 0, ahead of the content
 * items the subclass supplies. View type 0 marks the header and type 1 marks content. The subclass
 * sees only content indices, because getContentPosition shifts layout positions down by one while
 * a header exists. Header rows are never passed to the subclass's bind hook, and in a grid or
 * staggered grid the first row is widened to span all columns.
 */
package com.prisario.photoeditor.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.List;

public abstract class HeaderAdapter extends RecyclerView.Adapter<HeaderAdapter.HeaderViewHolder> {

    private View headerView;

    protected abstract int getContentItemCount();

    @Override
    public int getItemCount() {
        // Adds one row for the header when one is set.
        return headerView == null ?
                getContentItemCount() :
                getContentItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Without a header every row is content, so position 0 is also type 1.
        if (headerView == null)
            return 1;
        return position == 0 ? 0 : 1;
    }

    public abstract HeaderViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType);

    @Override
    public HeaderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header holder wraps the same headerView instance each time it is created.
        if (headerView != null && viewType == 0)
            return new HeaderViewHolder(headerView);
        return onCreateContentViewHolder(parent, viewType);
    }

    public int getContentPosition(HeaderViewHolder holder) {

        // Layout position is used, not the adapter position argument. With a header, layout
        // position 3 maps to content index 2.
        int position = holder.getLayoutPosition();

        if (headerView != null) {
            position -= 1;
        }

        return position;
    }

    public abstract void onBindContentViewHolder(HeaderViewHolder holder, int position, List<Object> paylods);

    @Override
    public void onBindViewHolder(HeaderViewHolder holder, int position) {
        // Header rows need no binding. The two-argument bind passes null payloads to the subclass.
        if (getItemViewType(position) == 0) {
           return;
        }

        onBindContentViewHolder(holder, getContentPosition(holder), null);
    }

    @Override
    public void onBindViewHolder(HeaderViewHolder holder, int position, List<Object> payloads) {
        if (getItemViewType(position) == 0) {
            return;
        }
        onBindContentViewHolder(holder, getContentPosition(holder), payloads);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Types 0 and 2 take the full span count and all others take one column.
                    // getItemViewType here returns only 0 or 1, so type 2 applies only if a
                    // subclass overrides it. This replaces any span lookup set earlier, and only
                    // if a GridLayoutManager is already set when the adapter is attached.
                    return getItemViewType(position) == 0 || getItemViewType(position) == 2 ? gridLayoutManager.getSpanCount() : 1;
                }
            });

        }
    }

    @Override
    public void onViewAttachedToWindow(HeaderViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams lps =
                    (StaggeredGridLayoutManager.LayoutParams)lp;
            // In a staggered grid, only the item at layout position 0 spans all columns; the check
            // does not look at whether a header exists.
            lps.setFullSpan(holder.getLayoutPosition() == 0);
        }
    }



    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

}
