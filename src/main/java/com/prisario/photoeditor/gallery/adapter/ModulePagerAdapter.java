/*
 * Feeds a ViewPager with HomePage modules, which attach and detach their own content views instead
 * of having the adapter add views. The key object for each page is the HomePage, and
 * isViewFromObject matches it through its content view. Titles wrap modulo the title count, as in
 * GalleryPagerAdapter. POSITION_NONE forces every page to be rebuilt on notifyDataSetChanged.
 */
package com.prisario.photoeditor.gallery.adapter;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.prisario.photoeditor.gallery.module.home.HomePage;

import java.util.List;

public class ModulePagerAdapter extends PagerAdapter {

    private final List<HomePage> moduleViews;
    private final List<String> titles;

    public ModulePagerAdapter(List<HomePage> moduleViews, List<String> titles) {
        this.moduleViews = moduleViews;
        this.titles = titles;
    }

    @Override
    public void finishUpdate(View container) {
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        // Detaches by position from the list rather than through the passed object; both refer to
        // the same HomePage that instantiateItem returned.
        moduleViews.get(position).detachFromParent();
    }

    @Override
    public void startUpdate(View container) {
    }


    @Override
    public Object instantiateItem(View container, int position) {
        HomePage homePage = moduleViews.get(position);
        // The pager container is cast to ViewGroup so the page can add its content view to it.
        homePage.attachToParent((ViewGroup) container);
        return homePage;
    }

    @Override
    public int getCount() {
        return moduleViews == null ? 0 : moduleViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // A ClassCastException results if the key object is anything other than the HomePage
        // returned by instantiateItem.
        return view == ((HomePage) o).getContentView();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles == null ? "" : titles.get(position % titles.size());
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

}
