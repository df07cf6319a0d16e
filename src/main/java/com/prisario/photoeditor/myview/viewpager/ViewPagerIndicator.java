/*
 * A page indicator that follows a LoopViewPager. Each selection change is mapped back to the real
 * page index.
 */
package com.prisario.photoeditor.myview.viewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * PagerIndicator that follows a LoopViewPager: one line per real page, the current one lit.
 */
public class ViewPagerIndicator extends PagerIndicator {

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(final LoopViewPager viewPager) {
        // The page count is read once, so setAdapter must be called on the pager before this.
        setCircleCount(viewPager.getRealCount());
        setSelectPosition(viewPager.getRealItem());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Ignores the looped position and asks the pager for the real page.
                setSelectPosition(viewPager.getRealItem());
            }
        });
    }
}
