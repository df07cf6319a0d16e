/*
 * Bottom menu for choosing the freestyle canvas background, holding three tabbed pages (blur,
 * color, photo background) in a pager that cannot be swiped. Sub-panels such as the photo and
 * matte pickers are layered over it through a shared PanelContainer, and they report back through
 * the select methods. Most select methods refresh the blur page, set the color page's highlight,
 * and set or clear the photo page's index, so only one page shows an active choice. Pages are
 * fetched by fixed indexes 0 to 2 and cast to their concrete types, so the order they are added in
 * must match those casts and the titles.
 */
package com.prisario.photoeditor.ui.freestyle;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.adapter.PagerItemAdapter;
import com.prisario.photoeditor.base.BasePager;
import com.prisario.photoeditor.utils.MenuItemBinder;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.prisario.photoeditor.myview.viewpager.NoScrollViewPager;
import com.prisario.photoeditor.view.viewpager.RoundRectDrawable;
import com.lb.library.DensityUtils;

import menu.MenuView;
import app.res.ViewIds;
import res.Layouts;
import app.res.StringRes;

import java.util.ArrayList;
import java.util.List;

public class FreestyleBgMenu implements MenuView {
    private TabLayout tabLayout;
    private NoScrollViewPager viewPager;
    /**
     * Index 0 is the blur pager, 1 the color pager and 2 the photo background menu; every cast
     * below depends on this order.
     */
    private List<BasePager> pages;
    private List<String> titles;
    private FreestyleActivity activity;
    private View rootView;
    private PanelContainer panelContainer;

    public FreestyleBgMenu(FreestyleActivity activity, FreeStyleView freeStyleView) {
        this.activity = activity;
        rootView = this.activity.getLayoutInflater().inflate(Layouts.layout_freestyle_bg, null);
        // Given to the color pager and the photo menu so the sub-panels they open are attached
        // inside this menu's container.
        panelContainer = new PanelContainer(rootView.findViewById(ViewIds.menu_container));
        tabLayout = rootView.findViewById(ViewIds.tabs);
        viewPager = rootView.findViewById(ViewIds.viewPager);

        FreestyleBgBlurPager freestyleBgBlurPager = new FreestyleBgBlurPager(this.activity, freeStyleView, this);
        FreestyleBgColorPager freestyleBgColorPager = new FreestyleBgColorPager(this.activity, freeStyleView, this, panelContainer);
        BackgroundMenu backgroundMenu = new BackgroundMenu(this.activity, freeStyleView, this, panelContainer);

        // page order: blur, color, photo background
        pages = new ArrayList<>();
        pages.add(freestyleBgBlurPager);
        pages.add(freestyleBgColorPager);
        pages.add(backgroundMenu);

        // Titles must stay in the same order as pages, because the pager adapter pairs them by
        // position.
        titles = new ArrayList<>();
        titles.add(this.activity.getString(StringRes.blur));
        titles.add(this.activity.getString(StringRes.color));
        titles.add(this.activity.getString(StringRes.photo_background));
        viewPager.setAdapter(new PagerItemAdapter(this.activity, pages, titles));
        // Disables swiping and page animation, so pages change only through the tabs or
        // setCurrentItem.
        viewPager.setScrollable(false);
        viewPager.setAnimation(false);

        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicator(new RoundRectDrawable(this.activity, DensityUtils.dp2px(this.activity, 60), DensityUtils.dp2px(this.activity, 2)));
        MenuItemBinder.styleTabLayout(tabLayout);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Leaving the blur tab hides its seek bar, and every page change also ends the
                // activity's color picking mode.
                if (i != 0) {
                    ((FreestyleBgBlurPager) pages.get(0)).setSeekBarVisible(false);
                }
                FreestyleBgMenu.this.activity.onColorPickerEnd();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        rootView.findViewById(ViewIds.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends color picking before closing the menu.
                FreestyleBgMenu.this.activity.onColorPickerEnd();
                FreestyleBgMenu.this.activity.onBackPressed();
            }
        });
        // The menu opens on the color tab, index 1.
        viewPager.setCurrentItem(1);
    }

    @Override
    public View getMenuView() {
        return rootView;
    }

    @Override
    public int getMenuHeight() {
        // Fixed height of 152dp, converted to pixels for the current density.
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
        // Back is offered to the visible page only; it returns true when that page consumed it and
        // false otherwise.
        if (pages.get(viewPager.getCurrentItem()).onBackPressed()) {
            return true;
        }
        return false;
    }

    @Override
    public void show() {

    }

    @Override
    public void hide() {
        ((FreestyleBgBlurPager) pages.get(0)).setSeekBarVisible(false);
    }

    public void setBlurImage(String pathName) {
        ((FreestyleBgBlurPager) pages.get(0)).applyImagePath(pathName);
        // After the blur page takes the image, the color and photo selections are cleared, leaving
        // blur as the only active choice.
        clearSelection();
    }

    public void selectColorBg() {
        ((FreestyleBgBlurPager) pages.get(0)).refreshData();
        ((FreestyleBgColorPager) pages.get(1)).setSelectColor();
        ((BackgroundMenu) pages.get(2)).setSelectedIndex(-1);
    }

    public void selectGradientBg() {
        ((FreestyleBgBlurPager) pages.get(0)).refreshData();
        ((FreestyleBgColorPager) pages.get(1)).setSelectGradientColor();
        ((BackgroundMenu) pages.get(2)).setSelectedIndex(-1);
    }

    public void selectMatteBg() {
        ((FreestyleBgBlurPager) pages.get(0)).refreshData();
        ((FreestyleBgColorPager) pages.get(1)).setSelectMatteColor();
        ((BackgroundMenu) pages.get(2)).setSelectedIndex(-1);
    }

    public void selectBlackBg() {
        ((FreestyleBgBlurPager) pages.get(0)).refreshData();
        ((FreestyleBgColorPager) pages.get(1)).setSelectBlackColor();
        ((BackgroundMenu) pages.get(2)).setSelectedIndex(-1);
    }

    public void selectWhiteBg() {
        ((FreestyleBgBlurPager) pages.get(0)).refreshData();
        ((FreestyleBgColorPager) pages.get(1)).setSelectWhiteColor();
        ((BackgroundMenu) pages.get(2)).setSelectedIndex(-1);
    }

    public void selectPickerColor(int color) {
        ((FreestyleBgBlurPager) pages.get(0)).refreshData();
        ((FreestyleBgColorPager) pages.get(1)).setPickerColor(color);
        ((BackgroundMenu) pages.get(2)).setSelectedIndex(-1);
    }

    public void selectImageBg(String pathName) {
        // Switches to the photo tab first so the page is showing when its group is selected by
        // path.
        viewPager.setCurrentItem(2);
        ((BackgroundMenu) pages.get(2)).selectGroup(pathName);
    }

    /**
     * index is the openIndex reported by a photo background panel on apply; passing null clears
     * the color page's highlight.
     */
    public void selectImageBgAt(int index) {
        ((FreestyleBgBlurPager) pages.get(0)).refreshData();
        ((FreestyleBgColorPager) pages.get(1)).setSelectView(null);
        ((BackgroundMenu) pages.get(2)).setSelectedIndex(index);
    }

    public void resetImageBg() {
        ((BackgroundMenu) pages.get(2)).reloadData();
    }

    public void clearSelection() {
        ((FreestyleBgColorPager) pages.get(1)).setSelectView(null);
        ((BackgroundMenu) pages.get(2)).setSelectedIndex(-1);
    }
}
