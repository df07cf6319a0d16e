/*
 * Builds the collage background menu as a pager with three pages (blur, colour and picture) that
 * cannot be swiped. One MenuHolder over menu_container is shared by the colour and picture pages.
 * Pages and sub-panels call the on*Selected methods, which set the mark on one page and clear the
 * others through refreshData, setSelectView(null) and setSelectedIndex(-1). Back goes to whichever
 * page is current. Changing page or pressing confirm ends the activity's colour picker.
 */
package com.prisario.photoeditor.ui.collage;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lb.library.DensityUtils;
import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.adapter.PagerItemAdapter;
import com.prisario.photoeditor.base.BasePager;
import com.prisario.photoeditor.myview.viewpager.NoScrollViewPager;
import com.prisario.photoeditor.utils.MenuItemBinder;
import com.prisario.photoeditor.view.collage.CollageParentView;
import com.prisario.photoeditor.view.viewpager.RoundRectDrawable;

import java.util.ArrayList;
import java.util.List;

import app.res.StringRes;
import app.res.ViewIds;
import menu.MenuView;
import res.Layouts;

/**
 * Background menu of the collage with blur, colour and picture tabs. The on*Selected methods keep
 * the marks in step, so only one tab shows the active background.
 */
public class CollageBgMenu implements MenuView {
    private final CollageActivity activity;
    private final View rootView;
    private final NoScrollViewPager viewPager;
    /**
     * The list order is the tab order (0 blur, 1 colour, 2 picture). The fixed indices in
     * selectGroup, useBlurPicture, onPageSelected and the constructor depend on it, and so does
     * onBackPressed.
     */
    private final List<BasePager> pages = new ArrayList<>();
    private final CollageBgBlurPager blurPager;
    private final CollageBgColorPager colorPager;
    private final CollageBgPage imagePage;

    public CollageBgMenu(CollageActivity activity, CollageParentView collageParentView) {
        this.activity = activity;
        rootView = activity.getLayoutInflater().inflate(Layouts.layout_freestyle_bg, null);
        // The blur page receives no MenuHolder; only the colour and picture pages can place panels
        // into menu_container.
        MenuHolder menuHolder = new MenuHolder(rootView.findViewById(ViewIds.menu_container));
        TabLayout tabLayout = rootView.findViewById(ViewIds.tabs);
        viewPager = rootView.findViewById(ViewIds.viewPager);

        blurPager = new CollageBgBlurPager(activity, collageParentView, this);
        colorPager = new CollageBgColorPager(activity, collageParentView, this, menuHolder);
        imagePage = new CollageBgPage(activity, collageParentView, this, menuHolder);
        pages.add(blurPager);
        pages.add(colorPager);
        pages.add(imagePage);
        // Titles are added in the same order as pages, so each tab label lines up with its page.
        List<String> titles = new ArrayList<>();
        titles.add(activity.getString(StringRes.blur));
        titles.add(activity.getString(StringRes.color));
        titles.add(activity.getString(StringRes.photo_background));
        viewPager.setAdapter(new PagerItemAdapter(activity, pages, titles));
        // With swiping off, the page changes only through a tab tap or a setCurrentItem call.
        viewPager.setScrollable(false);
        viewPager.setAnimation(false);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicator(new RoundRectDrawable(activity, DensityUtils.dp2px(activity, 60), DensityUtils.dp2px(activity, 2)));
        MenuItemBinder.styleTabLayout(tabLayout);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Leaving the blur page (position 0) hides its seek bar; coming back to it does
                // not show the bar again here.
                if (position != 0) {
                    blurPager.setSeekBarVisible(false);
                }
                CollageBgMenu.this.activity.onColorPickerEnd();
            }
        });
        rootView.findViewById(ViewIds.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CollageBgMenu.this.activity.onColorPickerEnd();
                CollageBgMenu.this.activity.onBackPressed();
            }
        });
        // The menu opens on the colour tab.
        viewPager.setCurrentItem(1);
    }

    /** Opens the picture tab on the downloaded group of that name. */
    public void selectGroup(String groupName) {
        // The pager switches to the picture page before the group opens, so the group opens on the
        // visible page.
        viewPager.setCurrentItem(2);
        imagePage.openGroupNamed(groupName);
    }

    /** The downloaded background groups may have changed. */
    public void refreshData() {
        imagePage.reloadGroups();
    }

    /** A picture picked from the gallery becomes the blurred background. */
    public void useBlurPicture(String path) {
        // The pager switches to the blur page and applies the path there; onBlurPictureSelected
        // then clears the colour and picture marks.
        viewPager.setCurrentItem(0);
        blurPager.applyImagePath(path);
        onBlurPictureSelected();
    }

    public void setPickerColor(int color) {
        colorPager.setPickerColor(color);
        // The colour page sets its own mark from the picked colour; clearMarks then removes the
        // blur and picture marks.
        clearMarks();
    }

    public void onBlurPictureSelected() {
        blurPager.refreshData();
        colorPager.setSelectView(null);
        imagePage.setSelectedIndex(-1);
    }

    public void onWhiteColorSelected() {
        colorPager.setSelectWhiteColor();
        clearMarks();
    }

    public void onBlackColorSelected() {
        colorPager.setSelectBlackColor();
        clearMarks();
    }

    public void onColorSelected() {
        colorPager.setSelectColor();
        clearMarks();
    }

    public void onGradientSelected() {
        colorPager.setSelectGradientColor();
        clearMarks();
    }

    public void onMatteSelected() {
        colorPager.setSelectMatteColor();
        clearMarks();
    }

    /** index is the position of the background group in the picture tab. */
    public void onImageSelected(int index) {
        blurPager.refreshData();
        colorPager.setSelectView(null);
        imagePage.setSelectedIndex(index);
    }

    /**
     * Shared by the colour-type selections: it refreshes the blur page and clears the picture
     * index, and each caller has already set the colour page's mark.
     */
    private void clearMarks() {
        blurPager.refreshData();
        imagePage.setSelectedIndex(-1);
    }

    @Override
    public View getMenuView() {
        return rootView;
    }

    @Override
    public int getMenuHeight() {
        return DensityUtils.dp2px(activity, 152.0f);
    }

    @Override
    public boolean isOverlay() {
        return false;
    }

    @Override
    public boolean isHideActionBar() {
        return true;
    }

    @Override
    public boolean onBackPressed() {
        // Whichever page is current decides whether back is consumed, and the result goes back to
        // the caller unchanged.
        return pages.get(viewPager.getCurrentItem()).onBackPressed();
    }

    @Override
    public void show() {
    }

    @Override
    public void hide() {
        // show does nothing, so hiding the seek bar here keeps it from still showing when the menu
        // returns.
        blurPager.setSeekBarVisible(false);
    }
}
