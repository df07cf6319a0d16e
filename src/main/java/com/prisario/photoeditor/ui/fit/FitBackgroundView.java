/*
 * Builds the background panel of the fit editor: a tab bar over a non-swiping pager with three
 * pages, for a blurred picture, a colour and a picture from a downloadable group. Each public
 * method here rewrites the selection state of all three pages at once, so that only the page
 * matching the new background shows a choice. Every method reaches a page by its position in
 * pagers, so each cast depends on the order in which the constructor adds the pages.
 */
package com.prisario.photoeditor.ui.fit;

import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.adapter.PagerItemAdapter;
import com.prisario.photoeditor.base.BasePager;
import com.prisario.photoeditor.fragment.FitFragment;
import com.prisario.photoeditor.utils.MenuItemBinder;
import com.prisario.photoeditor.myview.editor.fit.FitView;
import com.prisario.photoeditor.myview.viewpager.NoScrollViewPager;
import com.prisario.photoeditor.view.viewpager.RoundRectDrawable;
import com.lb.library.DensityUtils;

import app.res.LayoutIds;
import app.res.ResourceIds2;
import app.res.StringRes;

import java.util.ArrayList;
import java.util.List;

public class FitBackgroundView {

    private PhotoEditorActivity activity;
    private View rootView;
    private TabLayout tabLayout;
    private NoScrollViewPager viewPager;
    /**
     * Fixed order: 0 is blur, 1 is colour and 2 is image. Every method below casts pagers.get(n)
     * to the type at that position, so reordering the adds makes those casts throw
     * ClassCastException.
     */
    private List<BasePager> pagers;
    /**
     * One title per page, in the same order as pagers. Both lists go to the same adapter.
     */
    private List<String> titles;

    public FitBackgroundView(PhotoEditorActivity activity, FitFragment fragment, FitTwoLevelView twoLevelView, FitView fitView) {
        this.activity = activity;
        rootView = activity.getLayoutInflater().inflate(LayoutIds.fitBackgroundLayout, null);
        tabLayout = (TabLayout) rootView.findViewById(ResourceIds2.tabLayout);
        viewPager = (NoScrollViewPager) rootView.findViewById(ResourceIds2.viewPager);
        // Each page receives this instance as a back reference. FitBgImagePager passes it on to
        // the image panels it opens.
        FitBgBlurPager bgBlurPager = new FitBgBlurPager(activity, fragment, fitView, this);
        FitBgColorPager bgColorPager = new FitBgColorPager(activity, fragment, fitView, this, twoLevelView);
        FitBgImagePager bgImagePager = new FitBgImagePager(activity, fragment, fitView, this, twoLevelView);
        pagers = new ArrayList<>();
        pagers.add(bgBlurPager);
        pagers.add(bgColorPager);
        pagers.add(bgImagePager);
        titles = new ArrayList<>();
        titles.add(activity.getString(StringRes.blurTitle));
        titles.add(activity.getString(StringRes.colorTitle));
        titles.add(activity.getString(StringRes.imageTitle));
        // The adapter is built from both lists, so it is created only after all three pages and
        // titles are in place.
        viewPager.setAdapter(new PagerItemAdapter(activity, pagers, titles));
        // Pages change only by tapping a tab, because swiping is turned off on this pager.
        viewPager.setScrollable(false);
        viewPager.setAnimation(false);
        tabLayout.setupWithViewPager(viewPager);
        // The indicator is a RoundRectDrawable built from 60dp and 2dp converted to pixels for the
        // screen density. The shared tab styling is applied after it.
        tabLayout.setSelectedTabIndicator(new RoundRectDrawable(activity, DensityUtils.dp2px(activity, 60.0F), DensityUtils.dp2px(activity, 2.0F)));
        MenuItemBinder.styleTabLayout(tabLayout);
        // Only onPageSelected acts. The two scroll callbacks are left empty.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Leaving the blur page for any position but 0 turns its picker off, and selecting
                // page 0 leaves that picker as it was. The colour picker on the fit view is turned
                // off on every page change, including a switch back to blur.
                if (position != 0) {
                    bgBlurPager.setPickerEnabled(false);
                }
                fitView.setColorPickerEnabled(false);
            }
        });
    }

    public void attachTo(FrameLayout parent) {
        parent.addView(rootView);
    }

    public void bringToFront(FrameLayout parent) {
        parent.bringChildToFront(rootView);
    }

    public void setBlurBackground(String path) {
        // Unlike the refreshWith methods, this does not call refreshData on the blur page. It
        // hands the page the path and then clears the colour and image choices.
        FitBgBlurPager bgBlurPager = (FitBgBlurPager) pagers.get(0);
        bgBlurPager.setBlurPath(path);
        clearColorSelection();
    }

    /**
     * Reloads the picture groups, for example after a download.
     */
    public void refresh() {
        reloadImageGroups();
    }

    public void useGroup(String groupName) {
        showImageGroup(groupName);
    }

    /**
     * A picture picked for the blur background.
     */
    public void setBackgroundImage(String path) {
        // A picked picture takes the same route as setBlurBackground, so the colour and image
        // selections are cleared.
        setBlurBackground(path);
    }

    /**
     * A colour taken with the picker.
     */
    public void setColor(int color) {
        // The blur page is refreshed, the picker colour is shown on the colour page and the image
        // selection is cleared.
        refreshWithPickerColor(color);
    }

    /**
     * A picture of the image group at this index was confirmed as the background.
     */
    public void applyImageBg(int groupIndex) {
        // The index becomes the image page's selected index. In that page's list, index 0 is the
        // shop entry, so group indexes start at 1.
        refreshWithImageSelection(groupIndex);
    }

    /**
     * A matte pattern was confirmed as the background.
     */
    public void applyMatteBg() {
        refreshWithMatteColor();
    }

    /**
     * Opens the named group's panel on the image page. If the name is not found, that page reloads
     * and tries once more.
     */
    public void showImageGroup(String groupName) {
        FitBgImagePager bgImagePager = (FitBgImagePager) pagers.get(2);
        bgImagePager.showGroupByName(groupName);
    }

    public void reloadImageGroups() {
        // The image page rebuilds its whole group list, shop entry included.
        FitBgImagePager bgImagePager = (FitBgImagePager) pagers.get(2);
        bgImagePager.reloadData();
    }

    /**
     * Each refreshWith method has the same shape: refresh the blur page, set one kind of selection
     * on the colour page, then set the image page's selected index. Only refreshWithImageSelection
     * keeps an image selected, and all the others pass -1.
     */
    public void refreshWithPickerColor(int color) {
        FitBgBlurPager bgBlurPager = (FitBgBlurPager) pagers.get(0);
        bgBlurPager.refreshData();
        FitBgColorPager bgColorPager = (FitBgColorPager) pagers.get(1);
        bgColorPager.setPickerColor(color);
        FitBgImagePager bgImagePager = (FitBgImagePager) pagers.get(2);
        // -1 matches no position in the image list, so no group stays highlighted.
        bgImagePager.setSelectedIndex(-1);
    }

    /**
     * Black-preset variant of the shared refresh pattern.
     */
    public void refreshWithBlackColor() {
        FitBgBlurPager bgBlurPager = (FitBgBlurPager) pagers.get(0);
        bgBlurPager.refreshData();
        FitBgColorPager bgColorPager = (FitBgColorPager) pagers.get(1);
        bgColorPager.setSelectBlackColor();
        FitBgImagePager bgImagePager = (FitBgImagePager) pagers.get(2);
        bgImagePager.setSelectedIndex(-1);
    }

    /**
     * Clears the colour and image choices but leaves the blur page untouched, which is what
     * setBlurBackground needs right after giving that page its path.
     */
    public void clearColorSelection() {
        FitBgColorPager bgColorPager = (FitBgColorPager) pagers.get(1);
        bgColorPager.setSelectView(null);
        FitBgImagePager bgImagePager = (FitBgImagePager) pagers.get(2);
        bgImagePager.setSelectedIndex(-1);
    }

    /**
     * Variant that marks the colour page's current colour as chosen.
     */
    public void refreshWithSelectedColor() {
        FitBgBlurPager bgBlurPager = (FitBgBlurPager) pagers.get(0);
        bgBlurPager.refreshData();
        FitBgColorPager bgColorPager = (FitBgColorPager) pagers.get(1);
        bgColorPager.setSelectColor();
        FitBgImagePager bgImagePager = (FitBgImagePager) pagers.get(2);
        bgImagePager.setSelectedIndex(-1);
    }

    /**
     * Gradient variant of the shared refresh pattern.
     */
    public void refreshWithGradientColor() {
        FitBgBlurPager bgBlurPager = (FitBgBlurPager) pagers.get(0);
        bgBlurPager.refreshData();
        FitBgColorPager bgColorPager = (FitBgColorPager) pagers.get(1);
        bgColorPager.setSelectGradientColor();
        FitBgImagePager bgImagePager = (FitBgImagePager) pagers.get(2);
        bgImagePager.setSelectedIndex(-1);
    }

    /**
     * The only refresh that keeps a choice on the image page. The colour page is cleared with a
     * null view, and the index is passed through unchanged.
     */
    public void refreshWithImageSelection(int selectedIndex) {
        FitBgBlurPager bgBlurPager = (FitBgBlurPager) pagers.get(0);
        bgBlurPager.refreshData();
        FitBgColorPager bgColorPager = (FitBgColorPager) pagers.get(1);
        bgColorPager.setSelectView(null);
        FitBgImagePager bgImagePager = (FitBgImagePager) pagers.get(2);
        bgImagePager.setSelectedIndex(selectedIndex);
    }

    /**
     * Matte variant, reached through applyMatteBg.
     */
    public void refreshWithMatteColor() {
        FitBgBlurPager bgBlurPager = (FitBgBlurPager) pagers.get(0);
        bgBlurPager.refreshData();
        FitBgColorPager bgColorPager = (FitBgColorPager) pagers.get(1);
        bgColorPager.setSelectMatteColor();
        FitBgImagePager bgImagePager = (FitBgImagePager) pagers.get(2);
        bgImagePager.setSelectedIndex(-1);
    }

    /**
     * White-preset variant of the shared refresh pattern.
     */
    public void refreshWithWhiteColor() {
        FitBgBlurPager bgBlurPager = (FitBgBlurPager) pagers.get(0);
        bgBlurPager.refreshData();
        FitBgColorPager bgColorPager = (FitBgColorPager) pagers.get(1);
        bgColorPager.setSelectWhiteColor();
        FitBgImagePager bgImagePager = (FitBgImagePager) pagers.get(2);
        bgImagePager.setSelectedIndex(-1);
    }
}
