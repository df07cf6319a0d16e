/*
 * Adapts a fixed list of BasePager objects to a classic ViewPager. Each pager's content view is
 * attached to the container when its page is instantiated and detached when it is destroyed, and
 * the pager itself serves as the page key. The same pager instances are reused whenever a page is
 * recreated.
 */
package com.prisario.photoeditor.ui.sticker.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.prisario.photoeditor.base.BasePager;
import com.prisario.photoeditor.view.sticker.StickerView;

import java.util.List;

public class StickerViewPagerAdapter extends PagerAdapter {

    private List<BasePager> items;


    public StickerViewPagerAdapter(AppCompatActivity activity, StickerView stickerView, List<BasePager> items) {
        this.items = items;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((BasePager)object).detachFromParent();
    }

    @Override
    public int getCount() {
        return items == null ? 0: items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A view belongs to a page only when it is that pager's content view, matching the key
        // returned by instantiateItem.
        return view == ((BasePager)object).getContentView();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BasePager item = items.get(position);
        item.attachToParent(container);
        return item;
    }

}
