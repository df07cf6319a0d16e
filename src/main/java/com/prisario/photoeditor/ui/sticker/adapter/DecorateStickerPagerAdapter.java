/*
 * Supplies a ViewPager2 with one DecorateStickerFragment page per sticker group, each built from
 * the group at the same index. A null group list gives zero pages.
 */
package com.prisario.photoeditor.ui.sticker.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.prisario.photoeditor.entity.DownloadBean;
import com.prisario.photoeditor.fragment.pager.DecorateStickerFragment;

import java.util.List;

public class DecorateStickerPagerAdapter extends FragmentStateAdapter {

    private List<DownloadBean.GroupBean> groups;



    public DecorateStickerPagerAdapter(FragmentActivity fragmentActivity,List<DownloadBean.GroupBean> groups) {
        super(fragmentActivity);
        this.groups = groups;
    }

    @Override
    public int getItemCount() {
        return groups == null? 0: groups.size();
    }

    @Override
    public Fragment createFragment(int position) {
        // A fresh fragment is built per call; FragmentStateAdapter decides when pages are created
        // and kept.
        return DecorateStickerFragment.create(groups.get(position));
    }
}
