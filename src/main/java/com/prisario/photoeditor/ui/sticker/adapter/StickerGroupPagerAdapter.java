/*
 * Supplies the sticker-category pages of a ViewPager, building a new page object each time the
 * pager asks for a position and dropping it when the pager destroys it. Position 0 gets a
 * custom-sticker page, position 1 the built-in page, and every later position a downloaded-group
 * page. The PagerItem itself is the page key: isViewFromObject matches it through its content
 * view, and destroyItem detaches it from the container.
 */
package com.prisario.photoeditor.ui.sticker.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.entity.DownloadBean;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.prisario.photoeditor.ui.sticker.pager.CustomStickerPagerItem;
import com.prisario.photoeditor.ui.sticker.pager.DefaultStickerPagerItem;
import com.prisario.photoeditor.ui.sticker.pager.DownloadStickerPagerItem;
import com.prisario.photoeditor.ui.sticker.pager.PagerItem;

import java.util.List;

public class StickerGroupPagerAdapter extends PagerAdapter {

    private BaseActivity activity;
    private List<DownloadBean.GroupBean> groups;
    private StickerView stickerView;

    public StickerGroupPagerAdapter(BaseActivity activity, StickerView stickerView, List<DownloadBean.GroupBean> groups) {
        this.activity = activity;
        this.stickerView = stickerView;
        this.groups = groups;
    }

    @Override
    public int getCount() {
        // A null group list yields zero pages; otherwise the page count equals the list size.
        return groups == null ? 0 : groups.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((PagerItem) object).getContentView();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PagerItem holder;
        // Page 0 holds custom stickers, page 1 the built-in ones, the rest downloaded groups.
        if (position == 0) {
            holder = new CustomStickerPagerItem(activity, stickerView);
        } else if (position == 1) {
            holder = new DefaultStickerPagerItem(activity, stickerView);
        } else {
            // The group is read at the same index as the page, so entries 0 and 1 of the list
            // count toward the page total but are never passed to a page; with four groups, pages
            // 2 and 3 show groups 2 and 3.
            holder = new DownloadStickerPagerItem(activity, stickerView, groups.get(position));
        }
        // Attaching before returning puts the page's view into the ViewPager, which
        // isViewFromObject later matches against this holder.
        holder.attachToParent(container);
        return holder;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((PagerItem) object).detachFromParent();
    }

}
