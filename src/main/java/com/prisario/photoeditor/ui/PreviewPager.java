/*
 * Runs a photo preview overlay inside PictureSelectActivity. A ViewPager2 pages through a list of
 * photos, and a title shows the position as "current/total". The back button hides the overlay,
 * and the add button passes the current page's photo to the activity. The photo list stays null
 * until show is first called, so getCurrentPhoto and the add button depend on show having run.
 */
package com.prisario.photoeditor.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.prisario.photoeditor.activity.PictureSelectActivity;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.fragment.pager.ImagePreviewFragment;

import app.res.ResourceIds;
import app.res.ResourceIds2;

import java.util.List;

public class PreviewPager implements View.OnClickListener {
    private PictureSelectActivity mActivity;
    private View layoutPreview;
    private TextView tvPreviewTitle;
    private ImageView btnPreviewBack;
    private ImageView btnAdd;
    private ViewPager2 viewPager;
    /**
     * Holds the list passed to show, kept by reference; the adapter and the title both read from
     * it.
     */
    private List<Photo> photos;

    public PreviewPager(PictureSelectActivity activity) {
        mActivity = activity;
        layoutPreview = mActivity.findViewById(ResourceIds2.layoutPreview);
        tvPreviewTitle = mActivity.findViewById(ResourceIds2.tvPreviewTitle);
        btnPreviewBack = mActivity.findViewById(ResourceIds2.btnPreviewBack);
        btnAdd = mActivity.findViewById(ResourceIds2.btnAdd);

        btnPreviewBack.setOnClickListener(this);
        btnAdd.setOnClickListener(this);

        viewPager = mActivity.findViewById(ResourceIds2.viewPager);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // The title is one-based: page 0 of 5 photos shows "1/5".
                tvPreviewTitle.setText(position + 1 + "/" + photos.size());
            }
        });
    }

    public Photo getCurrentPhoto() {
        // Indexes the list from show using the pager's current item.
        return photos.get(viewPager.getCurrentItem());
    }

    public void hide() {
        layoutPreview.setVisibility(View.GONE);
    }

    public boolean isPreviewPagerShown() {
        // True only when the overlay and all of its ancestors are visible.
        return layoutPreview.isShown();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds2.btnPreviewBack) {
            hide();
        } else if (id == ResourceIds2.btnAdd) {
            mActivity.addPhoto(getCurrentPhoto());
        }
    }

    public void setMaxPhotoCount(int count) {
        // A count of exactly 1 uses the single icon; any other count, including 0, uses the
        // multiple icon.
        btnAdd.setImageResource(count == 1 ? ResourceIds.iconSingle : ResourceIds.iconMultiple);
    }

    public void show(List<Photo> photos, int targetPosition) {
        this.photos = photos;
        // A fresh adapter on each call makes the pager rebuild its pages for the new list.
        viewPager.setAdapter(new FragmentStateAdapter(mActivity) {
            @Override
            public int getItemCount() {
                return photos == null ? 0 : photos.size();
            }

            @Override
            public Fragment createFragment(int position) {
                // Each page is a new preview fragment built from that photo's data.
                return ImagePreviewFragment.create(photos.get(position).getData());
            }
        });
        // ViewPager2 does not report a page selection when the target already equals the current
        // item, so in that case the title is set here directly.
        if (viewPager.getCurrentItem() == targetPosition) {
            tvPreviewTitle.setText((targetPosition + 1) + "/" + photos.size());
        }
        // Jumps straight to the page without a smooth scroll, and only then reveals the overlay.
        viewPager.setCurrentItem(targetPosition, false);
        layoutPreview.setVisibility(View.VISIBLE);
    }
}
