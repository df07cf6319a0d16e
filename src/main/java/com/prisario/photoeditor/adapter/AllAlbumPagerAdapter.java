/*
 * Serves a fixed list of prebuilt page views to a ViewPager, with one localized title for the
 * first page and another for every later page. The same view objects are added on instantiate and
 * removed on destroy, so each page keeps its state for as long as the list lives.
 */
package com.prisario.photoeditor.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

import photo.selfie.beauty.candy.camera.R;

public class AllAlbumPagerAdapter extends PagerAdapter {
    private String allTitle;
    private String albumTitle;
    private ArrayList<View> pageViews;

    public AllAlbumPagerAdapter(Activity activity, ArrayList<View> list) {
        this.pageViews = list;
        this.allTitle = activity.getString(R.string.photo_all);
        this.albumTitle = activity.getString(R.string.photo_album);
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int i, Object obj) {
        viewGroup.removeView(this.pageViews.get(i));
    }

    @Override
    public int getCount() {
        return this.pageViews.size();
    }

    @Override
    public CharSequence getPageTitle(int i) {
        // Index 0 shows photo_all and every other index, e.g. 1 or 2, shows photo_album.
        return i == 0 ? this.allTitle : this.albumTitle;
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int i) {
        viewGroup.addView(this.pageViews.get(i));
        return this.pageViews.get(i);
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }
}
