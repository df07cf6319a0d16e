/*
 * Feeds a ViewPager from a fixed list of RecyclerView pages, where each page's key object is the
 * view itself. instantiateItem adds the list entry to the container and returns it,
 * isViewFromObject matches by identity, and destroyItem removes that same object. saveState
 * returns null and restoreState does nothing, so the pager keeps no page state of its own.
 */
package com.prisario.photoeditor.gallery.adapter;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.prisario.photoeditor.gallery.view.recyclerview.GalleryRecyclerView;

import java.util.List;

public class GalleryPagerAdapter extends PagerAdapter {

    private List<GalleryRecyclerView> views;
    private List<String> titles;

    public GalleryPagerAdapter(List<GalleryRecyclerView> views, List<String> titles) {
        this.views = views;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return views == null ? 0 : views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles wrap by index modulo the title count: with 2 titles, page 3 gets titles.get(1).
        // An empty non-null title list makes the modulo throw ArithmeticException.
        return titles == null ? "" : titles.get(position % titles.size());
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem added and returned.
        container.removeView((View) object);
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public void startUpdate(View container) {

    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged destroy and re-instantiate every page rather
        // than keep existing ones.
        return POSITION_NONE;
    }

}
