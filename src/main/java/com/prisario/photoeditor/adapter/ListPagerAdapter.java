/*
 * Adapts caller-supplied lists of views and titles to a ViewPager, reusing the same view objects
 * instead of creating pages. A null view list yields zero pages and a null title list yields null
 * titles; otherwise the title list needs an entry for every view index, or getPageTitle throws
 * IndexOutOfBoundsException.
 */
package com.prisario.photoeditor.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class ListPagerAdapter extends PagerAdapter {
    private List<String> pageTitles;
    private List<View> pageViews;

    public ListPagerAdapter(List<View> list, List<String> list2) {
        this.pageViews = list;
        this.pageTitles = list2;
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int i, Object obj) {
        viewGroup.removeView(this.pageViews.get(i));
    }

    @Override
    public int getCount() {
        List<View> list = this.pageViews;
        return list == null ? 0 : list.size();
    }

    @Override
    public CharSequence getPageTitle(int i) {
        List<String> list = this.pageTitles;
        return list == null ? null : list.get(i);
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int i) {
        viewGroup.addView(this.pageViews.get(i));
        return this.pageViews.get(i);
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // Pages are keyed by the view itself, since instantiateItem returns that view.
        return view == obj;
    }
}
