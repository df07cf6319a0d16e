/*
 * Pages are BasePager objects rather than views. instantiateItem attaches a page's content view to
 * the pager container and returns the page itself as its key, and destroyItem detaches it again.
 * isViewFromObject ties a child view to its key through that content view. getPageTitle reads
 * titles by page index, so titles needs at least as many entries as pagers.
 */
package com.prisario.photoeditor.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.prisario.photoeditor.base.BasePager;

import java.util.List;

/**
 * Shows the pages of an editor menu (filter/adjust, background kinds...) in a view pager, with
 * one tab title per page. Each page's content view is attached while it is instantiated.
 */
public class PagerItemAdapter extends PagerAdapter {

    private final List<? extends BasePager> pagers;
    private final List<String> titles;

    public PagerItemAdapter(Activity activity, List<? extends BasePager> pagers, List<String> titles) {
        this.pagers = pagers;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return pagers.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The object is the key returned by instantiateItem; identity with its content view
        // decides which child belongs to it.
        return view == ((BasePager) object).getContentView();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        BasePager pager = pagers.get(position);
        pager.attachToParent(container);
        // Returning the pager, not the view, is why isViewFromObject and destroyItem cast the key
        // back to BasePager.
        return pager;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        ((BasePager) object).detachFromParent();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
