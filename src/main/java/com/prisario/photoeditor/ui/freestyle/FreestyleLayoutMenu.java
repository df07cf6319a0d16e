/*
 * Builds a menu of three tabbed pages, for aspect ratio, freestyle layout and border, in a pager
 * that changes page only through its tabs. The activity reaches into the pages through
 * refreshPager and applyPickerColor, which take them by index, so the order in which pages are
 * added is a rule the rest of the class relies on. Any page switch and the done button end color
 * picking in the activity, so a picker opened from the border page doesn't stay open on another
 * page.
 */
package com.prisario.photoeditor.ui.freestyle;

import android.view.View;
import android.widget.ImageView;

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

import res.DrawableRes;
import app.res.LayoutIds;
import app.res.StringRes;
import app.res.ViewIds;

import java.util.ArrayList;
import java.util.List;

import menu.MenuView;

public class FreestyleLayoutMenu implements MenuView {
    private FreestyleActivity activity;
    private View view;
    private TabLayout tabLayout;
    private NoScrollViewPager viewPager;
    private List<BasePager> pages;
    private List<String> tabTitles;

    public FreestyleLayoutMenu(FreestyleActivity activity, FreeStyleView freeStyleView) {
        this.activity = activity;
        view = activity.getLayoutInflater().inflate(LayoutIds.layout_freestyle_menu, null);
        view.findViewById(ViewIds.btn_left).setVisibility(View.GONE);
        ImageView ivRight = view.findViewById(ViewIds.iv_right);
        ivRight.setImageResource(DrawableRes.ic_menu_done);
        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Color picking ends before the menu hides.
                FreestyleLayoutMenu.this.activity.onColorPickerEnd();
                FreestyleLayoutMenu.this.activity.hideMenu();
            }
        });

        tabLayout = view.findViewById(ViewIds.tab_layout);
        viewPager = view.findViewById(ViewIds.view_pager);

        RatioMenu ratioMenu = new RatioMenu(this.activity);
        FreestyleLayoutPager freestyleLayout = new FreestyleLayoutPager(this.activity, freeStyleView);
        BorderMenu borderMenu = new BorderMenu(this.activity, freeStyleView);

        // With three pages, a limit of 2 keeps every page alive from any position, so refreshPager
        // and applyPickerColor always reach a built page.
        viewPager.setOffscreenPageLimit(2);
        pages = new ArrayList<>();
        // Order matters: index 1 must stay the layout page and index 2 the border page, or the
        // casts below throw ClassCastException.
        pages.add(ratioMenu);
        pages.add(freestyleLayout);
        pages.add(borderMenu);

        tabTitles = new ArrayList<>();
        tabTitles.add(this.activity.getString(StringRes.stringRatio));
        tabTitles.add(this.activity.getString(StringRes.stringLayout));
        tabTitles.add(this.activity.getString(StringRes.stringBorder));

        viewPager.setAdapter(new PagerItemAdapter(this.activity, pages, tabTitles));
        // Swiping is off; pages change only through the tabs.
        viewPager.setScrollable(false);
        viewPager.setAnimation(false);

        tabLayout.setupWithViewPager(viewPager);
        // Tab indicator is a rounded rect 60 dp wide and 2 dp high.
        tabLayout.setSelectedTabIndicator(new RoundRectDrawable(this.activity, DensityUtils.dp2px(this.activity, 60), DensityUtils.dp2px(this.activity, 2)));
        MenuItemBinder.styleTabLayout(tabLayout);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A page change ends any active color picking.
                FreestyleLayoutMenu.this.activity.onColorPickerEnd();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void refreshPager() {
        // Lets the activity reload the layout list after the photo count changes; refreshData
        // itself does nothing if the count is unchanged.
        FreestyleLayoutPager pager = (FreestyleLayoutPager) pages.get(1);
        pager.refreshData();
    }

    public void setCurrentPage(int pageIndex) {
        viewPager.setCurrentItem(pageIndex);
    }

    public void applyPickerColor(int color) {
        // Forwards a color from the activity's picker to the border page.
        BorderMenu borderMenu = (BorderMenu) pages.get(2);
        borderMenu.setPickerColor(color);
    }

    @Override
    public int getMenuHeight() {
        return DensityUtils.dp2px(activity, 200);
    }

    @Override
    public View getMenuView() {
        return view;
    }

    @Override
    public void hide() {

    }

    @Override
    public boolean isHideActionBar() {
        return true;
    }

    @Override
    public boolean isOverlay() {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void show() {

    }
}
