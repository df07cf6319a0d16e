/*
 * Builds a two-tab bottom menu whose first page applies filters and whose second page holds
 * adjustments, both working on one shared MultiFitConfigure. The pager cannot be swiped, so pages
 * change through the tabs or setCurrentItem. A page-change listener tracks the current page and
 * switches the pages' seek-bar layouts. show refreshes both pages, hide restores the action bar
 * and closes the current page's open state, and back presses go to the current page.
 */
package com.prisario.photoeditor.ui.multifit;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.adapter.PagerItemAdapter;
import com.prisario.photoeditor.base.BasePager;
import com.prisario.photoeditor.utils.MenuItemBinder;
import com.prisario.photoeditor.view.multifit.MultiFitConfigure;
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

public class MultiFitFilterMenu implements MenuView, View.OnClickListener {
    private MultiFitActivity mActivity;
    private View view;
    private NoScrollViewPager viewPager;
    private TabLayout tabLayout;
    private List<BasePager> pagerItems;
    private List<String> titles;
    private BasePager currentPagerItem;

    private MultiFitConfigure multiFitConfigure;

    public MultiFitFilterMenu(MultiFitActivity mActivity, MultiFitConfigure multiFitConfigure) {
        this.mActivity = mActivity;
        this.multiFitConfigure = multiFitConfigure;
        this.view = mActivity.getLayoutInflater().inflate(LayoutIds.multiFitFilterMenu, null);
        this.view.findViewById(ResourceIds2.hiddenView).setVisibility(View.GONE);
        ImageView apply = (ImageView) this.view.findViewById(ResourceIds2.applyButton);
        apply.setImageResource(ResourceIds.applyIcon);
        apply.setOnClickListener(this);

        this.tabLayout = (TabLayout) this.view.findViewById(ResourceIds2.tabLayout);
        this.viewPager = (NoScrollViewPager) this.view.findViewById(ResourceIds2.viewPager);

        // Both pages get the same configure object, so changes from either tab act on the same
        // settings.
        MultiFitFilterPager filterItem = new MultiFitFilterPager(mActivity, multiFitConfigure);
        MultiFitAdjustPager adjustItem = new MultiFitAdjustPager(mActivity, multiFitConfigure);

        this.pagerItems = new ArrayList<>();
        // The order is relied on elsewhere: index 0 must be the filter page and index 1 the adjust
        // page, because onPageSelected casts by index and titles follow the same order.
        this.pagerItems.add(filterItem);
        this.pagerItems.add(adjustItem);

        this.titles = new ArrayList<>();
        this.titles.add(this.mActivity.getString(StringRes.filter));
        this.titles.add(this.mActivity.getString(StringRes.adjust));

        this.viewPager.setAdapter(new PagerItemAdapter(mActivity, pagerItems, titles));
        // With swiping turned off, only tab clicks or setCurrentItem change the page.
        this.viewPager.setScrollable(false);
        this.viewPager.setAnimation(false);
        this.tabLayout.setupWithViewPager(this.viewPager);

        this.tabLayout.setSelectedTabIndicator(new RoundRectDrawable(this.mActivity, DensityUtils.dp2px(this.mActivity, 60.0F), DensityUtils.dp2px(this.mActivity, 2.0F)));
        MenuItemBinder.styleTabLayout(this.tabLayout);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.tabLayout.getLayoutParams();
        // The tab strip is inset 60dp on each side, converted to pixels.
        layoutParams.leftMargin = DensityUtils.dp2px(this.mActivity, 60.0F);
        layoutParams.rightMargin = DensityUtils.dp2px(this.mActivity, 60.0F);
        this.tabLayout.setLayoutParams(layoutParams);

        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPagerItem = pagerItems.get(position);
                // Moving to the adjust page closes the filter page's seek bar. Moving back to the
                // filter page does not reopen it, while the adjust bar is visible only on position
                // 1.
                if (position == 1) {
                    ((MultiFitFilterPager)pagerItems.get(0)).showSeekBarLayout(false);
                }
                ((MultiFitAdjustPager)pagerItems.get(1)).showSeekBarLayout(position == 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The listener does not fire for the page shown at start, so the filter page is set as
        // current by hand.
        this.currentPagerItem = pagerItems.get(0);
    }

    @Override
    public int getMenuHeight() {
        // Fixed height of 148dp, returned in pixels.
        return DensityUtils.dp2px(this.mActivity, 148.0F);
    }

    @Override
    public View getMenuView() {
        return this.view;
    }

    @Override
    public void hide() {
        this.mActivity.showActionBar();

        if (currentPagerItem instanceof MultiFitFilterPager) {
            // The filter page closes through its own back handling, and the result is ignored
            // here; the adjust page only hides its seek bar.
            this.currentPagerItem.onBackPressed();
        } else if (currentPagerItem instanceof MultiFitAdjustPager) {
            ((MultiFitAdjustPager)currentPagerItem).showSeekBarLayout(false);
        }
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
        // True means the current page consumed the back press; false leaves it to the caller.
        if (this.currentPagerItem.onBackPressed()) {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // The apply button only asks the activity to hide the menu, since the pages have already
        // written their changes into configure.
        this.mActivity.hideMenu();
    }

    @Override
    public void show() {
        for (BasePager item : this.pagerItems) {
            item.refreshData();
        }

        // Reopens the adjust seek bar that hide closed, if the adjust page was current.
        if (currentPagerItem instanceof MultiFitAdjustPager) {
            ((MultiFitAdjustPager) currentPagerItem).showSeekBarLayout(true);
        }
    }

    public void setCurrentItem(int index) {
        // The change goes through the pager, so when the index differs from the shown page,
        // onPageSelected updates currentPagerItem and the seek bars.
        viewPager.setCurrentItem(index);
    }
}
