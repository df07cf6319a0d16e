/*
 * Wraps a fixed list of views that were built in advance. instantiateItem adds the view at a
 * position to the container and returns that view itself as the page key, and destroyItem removes
 * it again. Pages are therefore reused, never recreated. titles must have at least as many entries
 * as views.
 */
package com.prisario.photoeditor.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Pages made of ready views, with a title per page (matched by index) for a TabLayout.
 */
public class ViewListPagerAdapter extends PagerAdapter {
    private final List<View> views;
    private final List<String> titles;

    public ViewListPagerAdapter(List<View> views, List<String> titles) {
        this.views = views;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the key, so an identity comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
