/*
 * Builds the grid collage's sticker panel and fills its pager with one page per entry in mGroups,
 * whose index matches both the page and the tab. setData rebuilds that list from the stored
 * download JSON and the download folders, installs a fresh StickerGroupPagerAdapter and labels the
 * tabs. setSelectPager finds a group's page by name. show adds the view to the base class's
 * mFunctionViewGroup on the first call and raises it on later calls. The close button hides the
 * panel, and the more button starts MoreActivity with the collage's request code.
 */
package com.prisario.photoeditor.ui.sticker;

import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.prisario.photoeditor.activity.MoreActivity;
import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.entity.DownloadBean;
import com.prisario.photoeditor.model.download.DownloadUrls;
import com.prisario.photoeditor.ui.sticker.adapter.StickerGroupPagerAdapter;
import com.prisario.photoeditor.utils.CameraPrefs;
import com.prisario.photoeditor.utils.FilterNames;
import com.prisario.photoeditor.view.sticker.StickerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import photo.selfie.beauty.candy.camera.R;

/**
 * The grid collage's sticker panel: one page for the user's own stickers, one for the built-in
 * ones, then one per downloaded sticker group; "more" opens the download screen.
 */
public class CollageStickerView extends GridCollageStickerView implements View.OnClickListener {

    /**
     * Passed to every page, so stickers picked on any page land on the collage's sticker view.
     */
    private final StickerView mStickerView;
    private final View mView;
    private final ViewPager mViewPager;
    private final TabLayout mTabLayout;
    /**
     * Entries 0 and 1 are null placeholders for the fixed pages; real groups start at index 2.
     */
    private List<DownloadBean.GroupBean> mGroups;

    public CollageStickerView(GridCollageActivity activity, StickerView stickerView) {
        super(activity);
        mStickerView = stickerView;
        mView = activity.getLayoutInflater().inflate(R.layout.editor_sticker_layout, null);
        // Keeps touches from reaching the picture below the panel.
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mView.findViewById(R.id.editor_sticker_more).setOnClickListener(this);
        mView.findViewById(R.id.editor_sticker_close).setOnClickListener(this);
        mViewPager = mView.findViewById(R.id.editor_sticker_view_pager);
        mTabLayout = mView.findViewById(R.id.editor_sticker_tab_layout);
        // Linked before setData sets the adapter, so the tabs are built from that adapter and
        // exist by the time setData sets their texts.
        mTabLayout.setupWithViewPager(mViewPager);
        setData();
        // The built-in stickers come first on screen.
        mViewPager.setCurrentItem(1, false);
    }

    /**
     * Reads the sticker groups again; a group counts once its download folder holds files.
     */
    public void setData() {
        mGroups = new ArrayList<>();
        // Pages 0 and 1 are the custom and built-in pages; they read no group.
        mGroups.add(null);
        mGroups.add(null);
        // Groups are parsed only when the stored JSON is not the string "0". Otherwise only the
        // two fixed pages remain.
        String dataJson = CameraPrefs.getInstance().getDataJson();
        if (!dataJson.equals("0")) {
            DownloadBean downloadBean = new Gson().fromJson(dataJson, DownloadBean.class);
            for (DownloadBean.GroupBean group : downloadBean.getStickers()) {
                // File.list gives null for a missing folder. A missing or empty folder gets no
                // page, so its group is skipped instead of showing a blank tab.
                String[] files = new File(DownloadUrls.stickerDir + group.getGroup_name()).list();
                if (files != null && files.length > 0) {
                    mGroups.add(group);
                }
            }
        }
        // A new adapter on every call, so a refresh replaces all pages instead of appending to
        // them.
        mViewPager.setAdapter(new StickerGroupPagerAdapter(mActivity, mStickerView, mGroups));
        mTabLayout.getTabAt(0).setText(R.string.editor_sticker_custom);
        mTabLayout.getTabAt(1).setText(R.string.editor_sticker_default);
        // Starts at 2 to skip the null placeholders. Each title goes through
        // getLocalizedFilterName with the group name.
        for (int i = 2; i < mGroups.size(); i++) {
            mTabLayout.getTabAt(i).setText(FilterNames.getLocalizedFilterName(mActivity, mGroups.get(i).getGroup_name()));
        }
    }

    /**
     * Turns to the page of the group with this name, if it has one.
     */
    public void setSelectPager(String groupName) {
        // Example: with groups [null, null, A, B], the name B turns to page 3. An unknown name
        // leaves the page unchanged. Starting at 2 keeps the null entries from being read.
        for (int i = 2; i < mGroups.size(); i++) {
            if (groupName.equals(mGroups.get(i).getGroup_name())) {
                mViewPager.setCurrentItem(i, false);
                return;
            }
        }
    }

    /**
     * @param toFront true the first time, when the panel's view is added to its container
     */
    public void show(boolean animation, boolean toFront) {
        // The base show always runs first. Then the view is either added (first call) or only
        // moved above its siblings.
        show(animation);
        if (toFront) {
            mFunctionViewGroup.addView(mView);
        } else {
            mFunctionViewGroup.bringChildToFront(mView);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the more and close buttons register this listener, so any other id here is the
        // close button.
        if (v.getId() == R.id.editor_sticker_more) {
            MoreActivity.openActivity(mActivity, 1, 1, GridCollageActivity.REQUEST_MORE_STICKER_CODE);
        } else {
            hide(true);
        }
    }
}
