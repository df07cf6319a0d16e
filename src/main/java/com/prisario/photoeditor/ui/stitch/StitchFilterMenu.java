/*
 * Builds a two-tab bottom menu that holds a filter page and an adjust page, both working on the
 * same StitchView. The pages sit in a ViewPager with swiping off, so only tab taps change pages.
 * currentPagerItem tracks the selected page and decides what back, show and hide do. When a page
 * is selected, the adjust page's seek bar is shown only while that page is current, and the filter
 * page's seek bar is hidden on moving to adjust. show refreshes every page before it appears, and
 * hide restores the action bar and closes the current page's working state.
 */
package com.prisario.photoeditor.ui.stitch;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.ResourceIds2;
import app.res.StringRes;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.StitchActivity;
import com.prisario.photoeditor.adapter.PagerItemAdapter;
import com.prisario.photoeditor.base.BasePager;
import com.prisario.photoeditor.utils.MenuItemBinder;
import com.prisario.photoeditor.view.stitch.StitchView;
import com.prisario.photoeditor.myview.viewpager.NoScrollViewPager;
import com.prisario.photoeditor.view.viewpager.RoundRectDrawable;
import com.lb.library.DensityUtils;

import menu.MenuView;

import java.util.ArrayList;
import java.util.List;

public class StitchFilterMenu implements MenuView, View.OnClickListener {

    private View view;
    private StitchActivity mActivity;
    private StitchView stitchView;
    /**
     * Page currently selected in the pager; set by onPageSelected and initialised to the filter
     * page at the end of the constructor.
     */
    private BasePager currentPagerItem;
    private List<BasePager> pagerItems;
    private List<String> titles;
    private NoScrollViewPager viewPager;
    private TabLayout tabLayout;

    public StitchFilterMenu(StitchActivity activity, StitchView stitchView) {
        this.mActivity = activity;
        this.stitchView = stitchView;
        this.view = activity.getLayoutInflater().inflate(LayoutIds.layoutStitchFilterMenu, null);
        view.findViewById(ResourceIds2.resourceIdUpperK).setVisibility(View.GONE);
        // This image acts as the close button; its click reaches onClick, which hides the menu.
        ImageView imageView = (ImageView) view.findViewById(ResourceIds2.resourceIdLowerS0);
        imageView.setImageResource(ResourceIds.lowerV6);
        imageView.setOnClickListener(this);
        tabLayout = view.findViewById(ResourceIds2.resourceIdUpperG6);

        viewPager = (NoScrollViewPager) view.findViewById(ResourceIds2.resourceIdUpperH7);

        StitchFilterPager filterPager = new StitchFilterPager(mActivity, stitchView);
        StitchAdjustPager adjustPager = new StitchAdjustPager(mActivity, stitchView);

        // The order here matters: onPageSelected casts index 0 to StitchFilterPager and index 1 to
        // StitchAdjustPager, and titles must follow the same order.
        pagerItems = new ArrayList<>();
        pagerItems.add(filterPager);
        pagerItems.add(adjustPager);
        titles = new ArrayList<>();
        titles.add(mActivity.getString(StringRes.filterTitle));
        titles.add(mActivity.getString(StringRes.adjustTitle));
        viewPager.setAdapter(new PagerItemAdapter(mActivity, pagerItems, titles));
        // Swiping is turned off, so pages change only through the tabs or setCurrentItem.
        viewPager.setScrollable(false);
        viewPager.setAnimation(false);
        // Creates one tab per pager page from the adapter's page titles and keeps the selected tab
        // and the page in sync.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicator(new RoundRectDrawable(mActivity, DensityUtils.dp2px(mActivity, 60), DensityUtils.dp2px(mActivity, 2)));
        MenuItemBinder.styleTabLayout(tabLayout);

        // The cast assumes the tab strip sits inside a LinearLayout; it is inset 60 dp on each
        // side.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabLayout.getLayoutParams();
        layoutParams.leftMargin = DensityUtils.dp2px(mActivity, 60);
        layoutParams.rightMargin = DensityUtils.dp2px(mActivity, 60);
        tabLayout.setLayoutParams(layoutParams);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPagerItem = pagerItems.get(position);
                // Moving to the adjust page hides the filter page's seek bar; moving back to the
                // filter page does not show it again here.
                if (position == 1) {
                    ((StitchFilterPager) pagerItems.get(0)).showSeekBarLayout(false);
                }
                ((StitchAdjustPager) pagerItems.get(1)).showSeekBarLayout(position == 1 ? true : false);
            }
        });
        // Set by hand because the listener is not called for the page shown at first.
        currentPagerItem = pagerItems.get(0);
    }

    @Override
    public int getMenuHeight() {
        return DensityUtils.dp2px(mActivity, 148F);
    }

    @Override
    public View getMenuView() {
        return view;
    }

    @Override
    public void hide() {
        // Restores the action bar that isHideActionBar asked to hide while the menu was open.
        mActivity.showActionBar();
        if (currentPagerItem instanceof StitchFilterPager) {
            // Uses the filter page's back handling to close its open state; its return value is
            // ignored here.
            currentPagerItem.onBackPressed();
        } else if (currentPagerItem instanceof StitchAdjustPager) {
            StitchAdjustPager stitchAdjustPager = (StitchAdjustPager) currentPagerItem;
            stitchAdjustPager.showSeekBarLayout(false);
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
        // Back goes to whichever page is current; false tells the caller that the page did not use
        // the press.
        if (currentPagerItem.onBackPressed()) {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        mActivity.hideMenu();
    }

    public void setCurrentItem(int position) {
        // If the position differs from the current page, this fires onPageSelected, which updates
        // currentPagerItem and the seek bars.
        viewPager.setCurrentItem(position);
    }

    @Override
    public void show() {
        // Every page runs refreshData on each show, including the page that is not selected.
        for (BasePager pager : pagerItems) {
            pager.refreshData();
        }
        // Brings back the adjust seek bar that hide removed, but only if the adjust page is still
        // the current page.
        if (currentPagerItem instanceof StitchAdjustPager) {
            ((StitchAdjustPager) currentPagerItem).showSeekBarLayout(true);
        }
    }
}
