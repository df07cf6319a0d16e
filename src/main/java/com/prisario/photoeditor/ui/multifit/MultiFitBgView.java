/*
 * Builds the background panel from one layout: a NoScrollViewPager with blur, colour and
 * image-group pages, with swiping and animation off, linked to a TabLayout and opening on the
 * colour tab. Second-level panels report a confirmed background through the select* methods, and
 * the activity reports other choices the same way. Each method marks the matching page and clears
 * the marks on the others. The BeautyModule passed in is shared with the colour and list pages,
 * which open their panels in it, and hideTwoLevelMenu closes whatever panel it holds.
 */
package com.prisario.photoeditor.ui.multifit;

import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.adapter.PagerItemAdapter;
import com.prisario.photoeditor.base.BasePager;
import com.prisario.photoeditor.myview.viewpager.NoScrollViewPager;
import com.prisario.photoeditor.view.multifit.MultiFitConfigure;

import java.util.ArrayList;
import java.util.List;

import photo.selfie.beauty.candy.camera.R;

/**
 * Background panel of the multi-fit fit menu, with three tabs: blur, colour and image groups. The
 * select* methods keep the marks of the tabs in step, so only the active background is marked.
 */
public class MultiFitBgView {

    private final MultiFitActivity activity;
    private final BeautyModule twoLevelMenu;
    private final View rootView;
    private final NoScrollViewPager viewPager;
    private final MultiFitBgBlurPager blurPager;
    private final MultiFitBgColorPager colorPager;
    private final MultiFitBgListView listView;

    public MultiFitBgView(MultiFitActivity activity, MultiFitConfigure configure, BeautyModule twoLevelMenu) {
        this.activity = activity;
        this.twoLevelMenu = twoLevelMenu;
        rootView = activity.getLayoutInflater().inflate(R.layout.multi_fit_bg_layout, null);
        // Consumes every touch so that none reach the views under the panel.
        rootView.setOnTouchListener((v, event) -> true);
        blurPager = new MultiFitBgBlurPager(activity, configure, this);
        colorPager = new MultiFitBgColorPager(activity, configure, this, twoLevelMenu);
        listView = new MultiFitBgListView(activity, configure, this, twoLevelMenu);
        List<BasePager> pages = new ArrayList<>();
        pages.add(blurPager);
        pages.add(colorPager);
        // The page order fixes the tab indices used below: 0 is blur, 1 is colour, 2 is image
        // groups. The titles list follows the same order.
        pages.add(listView);
        List<String> titles = new ArrayList<>();
        titles.add(activity.getString(R.string.blur));
        titles.add(activity.getString(R.string.color));
        titles.add(activity.getString(R.string.photo_background));
        viewPager = rootView.findViewById(R.id.view_pager);
        viewPager.setAdapter(new PagerItemAdapter(activity, pages, titles));
        viewPager.setScrollable(false);
        viewPager.setAnimation(false);
        TabLayout tabLayout = rootView.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The blur strength bar belongs to the blur tab only.
                if (position != 0) {
                    blurPager.setSeekBarVisible(false);
                }
            }
        });
        // Opens on index 1, the colour tab.
        viewPager.setCurrentItem(1);
    }

    public void addToLayout(FrameLayout layout) {
        layout.addView(rootView);
    }

    public void bringToFront(FrameLayout layout) {
        layout.bringChildToFront(rootView);
        // The blur strength bar is hidden whenever the panel comes to the front.
        blurPager.setSeekBarVisible(false);
    }

    /** Closes the open second-level panel, if any, and the blur strength bar. */
    public void hideTwoLevelMenu() {
        // BeautyModule.onBackPressed runs the open page's own back handling first. An unconfirmed
        // preview is therefore restored before the panel is removed.
        twoLevelMenu.onBackPressed();
        blurPager.setSeekBarVisible(false);
    }

    /** A picture picked from the gallery for the blur background. */
    public void onImageBlurPickBack(String filePath) {
        // Switches to the blur tab before applying, then clears the colour and image marks so the
        // blur background alone is marked.
        viewPager.setCurrentItem(0);
        blurPager.applyImageBackground(filePath);
        onBlurBackgroundSelected();
    }

    /** Background groups changed (downloaded in the shop). */
    public void refreshImageData() {
        listView.reloadData();
    }

    public void openGroup(String groupName) {
        // Switches to the image tab, index 2, before the list selects the group by name.
        viewPager.setCurrentItem(2);
        listView.selectGroup(groupName);
    }

    /**
     * The five colour-tab methods differ only in which mark the colour page sets. Each then clears
     * the blur and image marks.
     */
    public void selectWhiteColor() {
        colorPager.setSelectWhiteColor();
        clearOtherMarks();
    }

    public void selectBlackColor() {
        colorPager.setSelectBlackColor();
        clearOtherMarks();
    }

    public void selectColorBg() {
        colorPager.setSelectColor();
        clearOtherMarks();
    }

    public void selectGradientBg() {
        colorPager.setSelectGradientColor();
        clearOtherMarks();
    }

    public void selectMatteBg() {
        colorPager.setSelectMatteColor();
        clearOtherMarks();
    }

    /** index is the position of the group in the image tab. */
    public void selectImageBgAt(int index) {
        // The blur page is refreshed as in clearOtherMarks. The colour mark is cleared by passing
        // null, and the group at index is marked.
        blurPager.refreshData();
        colorPager.setSelectView(null);
        listView.setSelectedIndex(index);
    }

    public void onBlurBackgroundSelected() {
        // Null clears the colour mark and -1 clears the image-group mark, leaving the blur page's
        // own state.
        colorPager.setSelectView(null);
        listView.setSelectedIndex(-1);
    }

    /**
     * Leaves the colour page alone, because every caller has just set its mark.
     */
    private void clearOtherMarks() {
        blurPager.refreshData();
        listView.setSelectedIndex(-1);
    }
}
