/*
 * Wraps an adapter so the ViewPager sees it repeated 1000 times. Each pager position is mapped
 * back with position % count. The pager starts in the middle copy, so about 500 × count swipes are
 * possible in either direction before an end. getRealCount and getRealItem convert back to the
 * wrapped adapter's terms for callers such as the indicator.
 */
package com.prisario.photoeditor.myview.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that pages endlessly through the pages of a PagerAdapter: the pager sees many copies
 * of the pages, and the adapter is asked for the real position (position % count).
 */
public class LoopViewPager extends ViewPager {
    private static final int LOOPS = 1000;
    private PagerAdapter mAdapter;

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(final PagerAdapter adapter) {
        mAdapter = adapter;
        super.setAdapter(new androidx.viewpager.widget.PagerAdapter() {
            @Override
            public int getCount() {
                int count = adapter.getCount();
                // A single page, or none, is not repeated, so it cannot be swiped round to itself.
                return count > 1 ? count * LOOPS : count;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return adapter.isViewFromObject(view, object);
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // Only called when getCount is positive, so the modulo never divides by zero.
                return adapter.instantiateItem(container, position % adapter.getCount());
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // The real position is passed here as well, so the wrapped adapter sees the same
                // index it created the page with.
                adapter.destroyItem(container, position % adapter.getCount(), object);
            }
        });
        // Starts in the middle copy, at the adapter's first page, so both directions can loop.
        if (adapter.getCount() > 1) {
            // count × 500 is a multiple of count, so it maps to page 0. With 4 pages the pager
            // starts at 2000.
            setCurrentItem(adapter.getCount() * (LOOPS / 2), false);
        }
    }

    public int getRealCount() {
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    public int getRealItem() {
        int count = getRealCount();
        // Maps the pager position back to a page of the wrapped adapter: position 2005 with 4
        // pages gives page 1.
        return count == 0 ? 0 : getCurrentItem() % count;
    }
}
