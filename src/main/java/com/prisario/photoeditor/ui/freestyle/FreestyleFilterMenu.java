/*
 * Builds a two-tab menu that hosts a filter page and an adjust page for a FreeStyleView. Swiping
 * is disabled, so pages change only through the tabs or setCurrentItem. currentPagerItem tracks
 * the visible page and decides what show, hide and back do. show refreshes both pages and reveals
 * the adjust seek bars if that page is current. hide restores the action bar, lets the current
 * page close its controls and clears the view's current photo.
 */
package com.prisario.photoeditor.ui.freestyle;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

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

import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.ResourceIds2;
import app.res.StringRes;

import menu.MenuView;

import java.util.ArrayList;
import java.util.List;

public class FreestyleFilterMenu implements MenuView, View.OnClickListener {
    private View view;
    private FreestyleActivity mActivity;
    private TabLayout tabLayout;
    private NoScrollViewPager viewPager;
    private FreeStyleView freeStyleView;
    private List<BasePager> pagerItems;
    private List<String> titles;
    private BasePager currentPagerItem;

    public FreestyleFilterMenu(FreestyleActivity activity, FreeStyleView freeStyleView) {
        this.mActivity = activity;
        this.freeStyleView = freeStyleView;
        view = activity.getLayoutInflater().inflate(LayoutIds.layout_freestyle_filter_menu, null);
        // The menu has no close button; the done button gets the done icon and is the only
        // registered click target.
        view.findViewById(ResourceIds2.btn_close).setVisibility(View.GONE);
        ImageView rightBtn = (ImageView) view.findViewById(ResourceIds2.btn_done);
        rightBtn.setImageResource(ResourceIds.ic_done);
        rightBtn.setOnClickListener(this);
        tabLayout = view.findViewById(ResourceIds2.tab_layout);
        viewPager = view.findViewById(ResourceIds2.view_pager);
        FreestyleFilterPager freestyleFilterPager = new FreestyleFilterPager(mActivity, freeStyleView);
        FreestyleAdjustPager freestyleAdjustPager = new FreestyleAdjustPager(mActivity, freeStyleView);
        // The order matters: index 0 must be the filter page and index 1 the adjust page.
        // onPageSelected casts by index, so reordering this list would throw a ClassCastException.
        pagerItems = new ArrayList<>();
        pagerItems.add(freestyleFilterPager);
        pagerItems.add(freestyleAdjustPager);
        titles = new ArrayList<>();
        titles.add(mActivity.getString(StringRes.filter));
        titles.add(mActivity.getString(StringRes.adjust));
        PagerItemAdapter pagerItemAdapter = new PagerItemAdapter(mActivity, pagerItems, titles);
        viewPager.setAdapter(pagerItemAdapter);
        viewPager.setScrollable(false);
        viewPager.setAnimation(false);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicator(new RoundRectDrawable(mActivity, DensityUtils.dp2px(mActivity, 60), DensityUtils.dp2px(mActivity, 2)));
        MenuItemBinder.styleTabLayout(tabLayout);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabLayout.getLayoutParams();
        // The tab strip is narrowed by a 60dp margin on each side.
        layoutParams.leftMargin = DensityUtils.dp2px(mActivity, 60);
        layoutParams.rightMargin = DensityUtils.dp2px(mActivity, 60);
        tabLayout.setLayoutParams(layoutParams);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Selecting index 1 hides the filter page's seek bar and shows the adjust one.
                // Selecting index 0 hides only the adjust seek bar and leaves the filter page's
                // own state alone.
                currentPagerItem = pagerItems.get(i);
                if (i == 1) {
                    ((FreestyleFilterPager) pagerItems.get(0)).showSeekBarLayout(false);
                }
                ((FreestyleAdjustPager) (pagerItems.get(1))).showSeekBarLayout(i == 1);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // No page-selected event fires for the initial page, so the first page is recorded here.
        currentPagerItem = pagerItems.get(0);
    }

    @Override
    public int getMenuHeight() {
        return DensityUtils.dp2px(mActivity, 148);
    }

    @Override
    public View getMenuView() {
        return view;
    }

    @Override
    public void show() {
        for (BasePager pagerItem : pagerItems) {
            // Every page reloads its data each time the menu opens, not only the visible one.
            pagerItem.refreshData();
        }
        if (currentPagerItem instanceof FreestyleAdjustPager) {
            ((FreestyleAdjustPager) currentPagerItem).showSeekBarLayout(true);
        }
    }

    @Override
    public void hide() {
        mActivity.showActionBar();
        if (currentPagerItem instanceof FreestyleFilterPager) {
            // The filter page's onBackPressed is reused to close its controls on hide, and its
            // result is ignored.
            currentPagerItem.onBackPressed();
        } else if (currentPagerItem instanceof FreestyleAdjustPager) {
            ((FreestyleAdjustPager) currentPagerItem).showSeekBarLayout(false);
        }
        freeStyleView.setCurrentPhoto(null);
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
    public void onClick(View v) {
        // Only the done button has this listener, so any click simply closes the menu through the
        // activity.
        mActivity.hideMenu();
    }

    /**
     * Because swiping is disabled, this is the programmatic way to switch tabs. It fires
     * onPageSelected when the page actually changes.
     */
    public void setCurrentItem(int current) {
        viewPager.setCurrentItem(current);
    }

    @Override
    public boolean onBackPressed() {
        // Back is delegated to the visible page; false lets the caller carry on with its own back
        // handling.
        if (currentPagerItem.onBackPressed()) {
            return true;
        }
        return false;
    }
}
