/*
 * Builds the filter menu: a two-page pager, with filter at index 0 and adjust at index 1, working
 * on a shared TemplateViewGroup, plus a confirm button that closes the menu. Several methods cast
 * pages by that index order, so it must not change. currentPagerItem tracks the selected page and
 * receives back presses. Showing the menu turns off template swapping and refreshes both pages;
 * hiding turns swapping back on, shows the action bar, resets the current page and clears the
 * group's current template view.
 */
package com.prisario.photoeditor.ui.template;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.TemplateActivity;
import com.prisario.photoeditor.base.BasePager;
import com.prisario.photoeditor.adapter.PagerItemAdapter;
import com.prisario.photoeditor.utils.MenuItemBinder;
import com.prisario.photoeditor.view.template.TemplateViewGroup;
import com.prisario.photoeditor.myview.viewpager.NoScrollViewPager;
import com.prisario.photoeditor.view.viewpager.RoundRectDrawable;
import com.lb.library.DensityUtils;

import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringRes;
import app.res.ViewIds;

import java.util.ArrayList;
import java.util.List;

import menu.MenuView;

public class TemplateFilterMenu implements MenuView, View.OnClickListener {
    private View view;
    private TemplateActivity mActivity;
    private TabLayout tabLayout;
    private NoScrollViewPager viewPager;
    private BasePager currentPagerItem;
    private List<BasePager> pagerItems;
    private List<String> titles;
    private TemplateViewGroup templateViewGroup;

    public TemplateFilterMenu(TemplateActivity activity, TemplateViewGroup templateViewGroup) {
        mActivity = activity;
        this.templateViewGroup = templateViewGroup;
        view = mActivity.getLayoutInflater().inflate(LayoutIds.layoutFilterMenu, null);
        // Cancel is hidden, leaving confirm as the only button wired to onClick.
        view.findViewById(ViewIds.btnCancel).setVisibility(View.GONE);
        ImageView btnConfirm = (ImageView) view.findViewById(ViewIds.btnConfirm);
        btnConfirm.setImageResource(ResourceIds.iconConfirm);
        btnConfirm.setOnClickListener(this);
        tabLayout = (TabLayout) view.findViewById(ViewIds.tabLayout);
        viewPager = (NoScrollViewPager) view.findViewById(ViewIds.viewPager);
        TemplateFilterPager filterPager = new TemplateFilterPager(mActivity, templateViewGroup);
        TemplateAdjustPager adjustPager = new TemplateAdjustPager(mActivity, templateViewGroup);
        pagerItems = new ArrayList<>();
        pagerItems.add(filterPager);
        pagerItems.add(adjustPager);
        titles = new ArrayList<>();
        titles.add(mActivity.getString(StringRes.stringFilter));
        titles.add(mActivity.getString(StringRes.stringAdjust));
        viewPager.setAdapter(new PagerItemAdapter(mActivity, pagerItems, titles));
        // With swiping and animation off, pages change only through the tabs or setCurrentItem.
        viewPager.setScrollable(false);
        viewPager.setAnimation(false);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicator(new RoundRectDrawable(mActivity,
                DensityUtils.dp2px(mActivity, 60), DensityUtils.dp2px(mActivity, 2)));
        MenuItemBinder.styleTabLayout(tabLayout);
        // The cast requires the tab layout's parent to be a LinearLayout; the 60 dp side margins
        // narrow the two tabs.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabLayout.getLayoutParams();
        params.leftMargin = DensityUtils.dp2px(mActivity, 60);
        params.rightMargin = DensityUtils.dp2px(mActivity, 60);
        tabLayout.setLayoutParams(params);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Selecting index 1 hides the filter seek bar and shows the adjust one; selecting
                // index 0 hides the adjust seek bar and leaves the filter one as it is.
                currentPagerItem = pagerItems.get(position);
                // Only the selected pager shows its seek bar.
                if (position == 1) {
                    ((TemplateFilterPager) pagerItems.get(0)).showSeekBarLayout(false);
                }
                ((TemplateAdjustPager) pagerItems.get(1)).showSeekBarLayout(position == 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Starts on the filter page, matching the pager's first item.
        currentPagerItem = pagerItems.get(0);
    }

    @Override
    public boolean onBackPressed() {
        // Back goes to the selected page, which returns true when it handled it.
        if (currentPagerItem.onBackPressed()) {
            return true;
        }
        return false;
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
    public int getMenuHeight() {
        return DensityUtils.dp2px(mActivity, 148);
    }

    @Override
    public View getMenuView() {
        return view;
    }

    @Override
    public void show() {
        // Swapping stays off while the menu is open; show refreshes both pages, not only the
        // visible one.
        templateViewGroup.setSwapEnabled(false);
        for (BasePager basePager : pagerItems) {
            basePager.refreshData();
        }
        if (currentPagerItem instanceof TemplateAdjustPager) {
            ((TemplateAdjustPager) currentPagerItem).showSeekBarLayout(true);
        }
    }

    @Override
    public void hide() {
        templateViewGroup.setSwapEnabled(true);
        mActivity.showActionBar();

        // On the filter page, its own back handling resets its state, and the result is ignored.
        if (currentPagerItem instanceof TemplateFilterPager) {
            currentPagerItem.onBackPressed();
        } else if (currentPagerItem instanceof TemplateAdjustPager) {
            ((TemplateAdjustPager) currentPagerItem).showSeekBarLayout(false);
        }
        // Clears the group's current template view once the menu closes.
        templateViewGroup.setCurrentTemplateViewNull();
    }

    @Override
    public void onClick(View v) {
        // Confirm is the only view given this listener, so any click closes the menu.
        mActivity.hideMenu();
    }

    /**
     * ViewPager fires onPageSelected only when the position changes, so asking for the current
     * page leaves currentPagerItem as it is.
     */
    public void setCurrentItem(int position) {
        viewPager.setCurrentItem(position);
    }
}
