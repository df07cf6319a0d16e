/*
 * Builds the sticker picker pages for a ViewPager2: the first page is a CustomStickerFragment, the
 * second a DefaultStickerFragment, and each later page a DownloadStickerFragment for the group at
 * that index. The page count is the size of the group list.
 */
package com.prisario.photoeditor.ui.sticker.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.prisario.photoeditor.entity.DownloadBean;
import com.prisario.photoeditor.fragment.pager.CustomStickerFragment;
import com.prisario.photoeditor.fragment.pager.DefaultStickerFragment;
import com.prisario.photoeditor.fragment.pager.DownloadStickerFragment;

import java.util.List;

public class StickerPagerAdapter extends FragmentStateAdapter {

    private List<DownloadBean.GroupBean> groups;



    public StickerPagerAdapter(FragmentActivity fragmentActivity,List<DownloadBean.GroupBean> groups) {
        super(fragmentActivity);
        this.groups = groups;
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public Fragment createFragment(int position) {
        // Positions 0 and 1 ignore their group entries, so with five groups the download pages use
        // groups 2, 3 and 4.
        if(position == 0){
            return new CustomStickerFragment();
        }else if(position == 1){
            return new DefaultStickerFragment();
        }else{
            return DownloadStickerFragment.create(groups.get(position));
        }
    }
}
