/*
 * A PagerAdapter that treats each page as a ViewHolder. instantiateItem takes a pooled holder or
 * creates one, records the position, attaches the view and binds it. destroyItem detaches the view
 * and returns the holder to the pool when shouldRecycle allows. The active list mirrors the pages
 * in the container, and refresh rebinds those pages.
 */
package com.lb.library.pager;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A PagerAdapter with RecyclerView-style holders: pages are created once and their views reused
 * for later positions.
 */
public abstract class BasePagerAdapter extends PagerAdapter {

    /**
     * One page view and the position it shows.
     */
    public static class ViewHolder {
        public final View itemView;
        /**
         * Set by instantiateItem before each bind; onBindViewHolder reads it through getPosition.
         */
        private int mPosition;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public int getPosition() {
            return mPosition;
        }
    }

    private final List<ViewHolder> mActiveHolders = new ArrayList<>();
    /**
     * Every holder is created with viewType 0, so any pooled holder can be taken for any position.
     */
    private final List<ViewHolder> mRecycledHolders = new ArrayList<>();

    public abstract ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(ViewHolder holder);

    /**
     * Whether a removed page's holder may be reused for another position.
     */
    public boolean shouldRecycle(ViewHolder holder) {
        return true;
    }

    /**
     * Binds the pages on screen again and tells the pager the data changed.
     */
    public void refresh() {
        // Only attached pages are rebound; pooled holders are bound again when they are next
        // instantiated.
        for (ViewHolder holder : mActiveHolders) {
            onBindViewHolder(holder);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Takes the last pooled holder, so the most recently removed page view is reused first.
        ViewHolder holder = mRecycledHolders.isEmpty() ? onCreateViewHolder(container, 0) : mRecycledHolders.remove(mRecycledHolders.size() - 1);
        holder.mPosition = position;
        container.addView(holder.itemView);
        onBindViewHolder(holder);
        mActiveHolders.add(holder);
        return holder;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        ViewHolder holder = (ViewHolder) object;
        container.removeView(holder.itemView);
        mActiveHolders.remove(holder);
        if (shouldRecycle(holder)) {
            mRecycledHolders.add(holder);
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The holder is the page key, so a view matches only the item view of its own holder.
        return ((ViewHolder) object).itemView == view;
    }
}
