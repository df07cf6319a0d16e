/*
 * Makes ViewPager pages from reusable Holders. instantiateItem takes a holder from the recycled
 * list or creates one, sets its position and binds it; destroyItem detaches it and puts it back.
 * mActiveHolders tracks the attached pages so notifyDataChanged can rebind them in place, and
 * getItemPosition tells the pager to drop pages whose position no longer exists.
 */
package photo.editor.core.widget.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A PagerAdapter that reuses the views of removed pages, like a RecyclerView adapter.
 */
public abstract class RecyclePagerAdapter extends PagerAdapter {

    /**
     * One page view and the position it shows.
     */
    public static class Holder {
        public final View itemView;
        /**
         * Set by instantiateItem before each bind; onBindHolder reads it to choose the data.
         */
        private int mItemPosition;

        public Holder(View itemView) {
            this.itemView = itemView;
        }

        public int getItemPosition() {
            return mItemPosition;
        }
    }

    private final List<Holder> mActiveHolders = new ArrayList<>();
    /**
     * Has no size limit; it holds every removed page that has not been reused yet.
     */
    private final List<Holder> mRecycledHolders = new ArrayList<>();

    public abstract int getItemCount();

    /**
     * Only ever called with view type 0, so every page uses the same kind of holder.
     */
    public abstract Holder onCreateHolder(int viewType);

    public abstract void onBindHolder(Holder holder);

    /**
     * Whether a page on screen shows stale data and must be bound again after a data change.
     */
    public abstract boolean isHolderChanged(Holder holder);

    /**
     * Rebinds the pages on screen whose data changed and tells the pager.
     */
    public void notifyDataChanged() {
        for (Holder holder : mActiveHolders) {
            // Holders at or past the new count are not bound; getItemPosition returns
            // POSITION_NONE for them, so the pager destroys them after notifyDataSetChanged.
            if (holder.mItemPosition < getItemCount() && isHolderChanged(holder)) {
                onBindHolder(holder);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return getItemCount();
    }

    @Override
    public int getItemPosition(Object object) {
        Holder holder = (Holder) object;
        // With 5 items, a holder at position 4 stays and one at 5 is removed; a page whose data
        // moved to another index is not moved.
        return holder.mItemPosition < getItemCount() ? POSITION_UNCHANGED : POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Takes the most recently recycled holder, and removing from the end avoids shifting the
        // list.
        Holder holder = mRecycledHolders.isEmpty() ? onCreateHolder(0) : mRecycledHolders.remove(mRecycledHolders.size() - 1);
        holder.mItemPosition = position;
        container.addView(holder.itemView);
        // Bound after it is attached, so onBindHolder sees a view that is already in the
        // container.
        onBindHolder(holder);
        mActiveHolders.add(holder);
        return holder;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Holder holder = (Holder) object;
        container.removeView(holder.itemView);
        mActiveHolders.remove(holder);
        // The view keeps its old content until it is bound again.
        mRecycledHolders.add(holder);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Holder) object).itemView == view;
    }
}
