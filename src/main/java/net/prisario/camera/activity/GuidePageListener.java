/*
 * Handles the guide pager's page changes. On each selection it tells the PagerIndicator first,
 * then FragmentGuide.changeValState, both with the same position. Scroll progress and scroll state
 * changes do nothing.
 */
package net.prisario.camera.activity;

import androidx.viewpager.widget.ViewPager;

import net.prisario.camera.widget.PagerIndicator;

/**
 * Moves FragmentGuide's texts and dot indicator along with the guide pages.
 */
class GuidePageListener implements ViewPager.OnPageChangeListener {
    private final FragmentGuide mGuide;
    private final PagerIndicator mIndicator;

    GuidePageListener(FragmentGuide guide, PagerIndicator indicator) {
        mGuide = guide;
        mIndicator = indicator;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        mIndicator.onPageSelected(position);
        mGuide.changeValState(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
