/*
 * Pages a fixed, caller-built list of PagerItem objects instead of creating new ones.
 * instantiateItem attaches the item at the requested position and returns it as the key, and
 * destroyItem detaches it again, so the same objects are attached and detached repeatedly as the
 * user swipes.
 */
package com.prisario.photoeditor.ui.sticker.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.prisario.photoeditor.ui.sticker.pager.PagerItem;

import java.util.List;

public class StickerItemPagerAdapter extends PagerAdapter {

    private BaseActivity activity;
    private List<PagerItem> pagers;
    private StickerView stickerView;

    public StickerItemPagerAdapter(BaseActivity activity, StickerView stickerView, List<PagerItem> pagers) {
        this.activity = activity;
        this.stickerView = stickerView;
        this.pagers = pagers;
    }

    @Override
    public int getCount() {
        // A null list yields zero pages.
        return pagers == null ? 0 : pagers.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((PagerItem) object).getContentView();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The list is read on every call, so position n always maps to the item currently at index
        // n.
        PagerItem item = pagers.get(position);
        item.attachToParent(container);
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((PagerItem) object).detachFromParent();
    }

}
