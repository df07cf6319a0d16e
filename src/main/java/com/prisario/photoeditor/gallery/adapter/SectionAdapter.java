package com.prisario.photoeditor.gallery.adapter;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Flattens grouped data into one list in which each section is a header row followed by that
 * section's items. locate turns an adapter position into {section, index}, with index -1 for a
 * header. View type, span size and the choice of bind and create hooks all derive from that pair.
 * Both the per-position results and the total count are memoized in positionCache and never
 * recomputed on their own, so clearCache must be called after the sections change; it also
 * notifies the RecyclerView.
 */
public abstract class SectionAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private static final int HEADER = 1;
    private static final int CHILD = 2;

    private final SparseArray<int[]> positionCache = new SparseArray<>();

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int i) {
                    // Header rows take the whole grid width; item rows take one column.
                    return isHeaderPosition(i) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    /**
     * 有几个分区
     */
    public abstract int getSectionCount();

    /**
     * 每组的item数目
     */
    public abstract int getSectionItemCount(int section);

    @Override
    public int getItemCount() {
        // Key -10 holds the cached total and cannot clash with position keys, which are never
        // negative. Only c[0] is used.
        int[] c = positionCache.get(-10);
        if (c == null) {
            int sectionCount = getSectionCount();
            int count = 0;
            for (int i = 0; i < sectionCount; i++) {
                count = count + getSectionItemCount(i);
            }
            c = new int[2];
            // One header row per section: sections of 2 and 3 items give 5 + 2 = 7 rows.
            c[0] = count + sectionCount;
            positionCache.put(-10, c);
        }
        return c[0];
    }

    @Override
    public int getItemViewType(int position) {
        // Relies on locate, so repeated calls for one position are cache hits.
        return locate(position)[1] == -1 ? HEADER : CHILD;
    }

    /**
     * 判断是否是头部
     */
    public boolean isHeaderPosition(int position) {
        return getItemViewType(position) == HEADER;
    }

    /**
     * Maps an adapter position to {section, index within section}; index is -1 for a section header.
     */
    protected int[] locate(int section) {

        // Returns the cached array itself, so callers must not modify it.
        int[] temp = positionCache.get(section);
        if (temp != null) {
            return temp;
        }

        temp = new int[2];
        // pointer is the adapter position of the current section's header. With section sizes [2,
        // 3], position 0 is the header of section 0 and position 2 is item 1 of section 0. pointer
        // then moves to 3, so position 3 is the header of section 1 and position 5 is item 1 of
        // section 1.
        int pointer = 0;
        int sectionCount = getSectionCount();
        for (int i = 0; i < sectionCount; i++) {

            if (section == pointer) {
                temp[0] = i;
                temp[1] = -1;
                break;
            }

            final int itemCount = getSectionItemCount(i);
            // Offset past the header. A negative value cannot occur here, because the equality
            // check above catches position == pointer.
            final int index = section - pointer - 1;
            if (index < itemCount) {
                temp[0] = i;
                temp[1] = index;
                break;
            }
            pointer += (itemCount + 1);
        }
        // A position past the end leaves temp at {0, 0} (section 0, item 0), and that result is
        // cached too.
        positionCache.put(section, temp);
        return temp;
    }

    public void onBindViewHolder(VH holder, int position) {
        int[] i = locate(position);
        if (isHeaderPosition(position)) {
            onBindHeaderViewHolder(holder, i[0], null);
        } else {
            onBindItemViewHolder(holder, i[0], i[1], null);
        }
    }

    public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
        int[] i = locate(position);
        if (isHeaderPosition(position)) {
            onBindHeaderViewHolder(holder, i[0], payloads);
        } else {
            onBindItemViewHolder(holder, i[0], i[1], payloads);
        }
    }

    public abstract void onBindItemViewHolder(VH holder, int section, int itemIndex, List<Object> payloads);

    public abstract void onBindHeaderViewHolder(VH holder, int section, List<Object> payloads);

    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == HEADER) {
            return onCreateHeaderViewHolder(parent, viewType);
        } else {
            return onCreateItemViewHolder(parent, viewType);
        }
    }

    public abstract VH onCreateHeaderViewHolder(ViewGroup parent, int viewType);

    public abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    /**
     * Drops both the position map and the cached total before notifying, so the next layout
     * recomputes from getSectionCount and getSectionItemCount.
     */
    public void clearCache() {
        positionCache.clear();
        notifyDataSetChanged();
    }

    /**
     * Counts only items, leaving out header rows. Unlike getItemCount, it is not cached and is
     * recomputed on each call.
     */
    public int countItems() {
        int sectionCount = getSectionCount();
        int sum = 0;
        for (int i = 0; i < sectionCount; i++) {
            sum += getSectionItemCount(i);
        }
        return sum;
    }

}
