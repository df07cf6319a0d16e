/*
 * Runs the collage filter mode as a two-tab pager over the CollageView, with a filter page and an
 * adjust page, and only an OK button that closes the menu. Page changes record the current page
 * and switch the pages' seek bar areas. show turns off cell swapping and refreshes both pages, and
 * hide turns swapping back on, clears the current layout and lets the current page close its own
 * state. Back presses go to the current page.
 */
package com.prisario.photoeditor.ui.collage;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.adapter.PagerItemAdapter;
import com.prisario.photoeditor.base.BasePager;
import com.prisario.photoeditor.utils.MenuItemBinder;
import com.prisario.photoeditor.view.collage.CollageView;
import com.prisario.photoeditor.myview.viewpager.NoScrollViewPager;
import com.prisario.photoeditor.view.viewpager.RoundRectDrawable;
import com.lb.library.DensityUtils;

import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.ViewIds;
import app.res.StringRes;

import menu.MenuView;

import java.util.ArrayList;
import java.util.List;

public class CollageFilterMenu implements MenuView, View.OnClickListener {
    private CollageActivity mActivity;
    private View view;
    private CollageView collageView;
    private List<BasePager> pagerItems;
    private List<String> titles;
    private NoScrollViewPager viewPager;
    private TabLayout tabLayout;
    private BasePager currentPagerItem;

    public CollageFilterMenu(CollageActivity activity, CollageView collageView) {
        mActivity = activity;
        this.collageView = collageView;
        view = activity.getLayoutInflater().inflate(LayoutIds.layout_collage_filter_menu, null);
        // The close button is hidden, so this menu is left through OK or back.
        view.findViewById(ViewIds.btn_close).setVisibility(View.GONE);
        ImageView ivBtnOK = (ImageView) view.findViewById(ViewIds.btn_ok);
        ivBtnOK.setImageResource(ResourceIds.ic_ok);
        ivBtnOK.setOnClickListener(this);


        tabLayout = view.findViewById(ViewIds.tab_layout);
        viewPager = (NoScrollViewPager) view.findViewById(ViewIds.view_pager);
        CollageFilterPager filterPager = new CollageFilterPager(mActivity, collageView);
        CollageAdjustPager adjustPager = new CollageAdjustPager(mActivity, collageView);
        // The order matters: onPageSelected casts index 0 to the filter page and index 1 to the
        // adjust page.
        pagerItems = new ArrayList<>();
        pagerItems.add(filterPager);
        pagerItems.add(adjustPager);
        titles = new ArrayList<>();
        titles.add(mActivity.getString(StringRes.filter));
        titles.add(mActivity.getString(StringRes.adjust));
        viewPager.setAdapter(new PagerItemAdapter(mActivity, pagerItems, titles));
        // Swiping is off, so pages change only through the tabs or setCurrentItem.
        viewPager.setScrollable(false);
        viewPager.setAnimation(false);
        tabLayout.setupWithViewPager(viewPager);
        // The tab indicator is a rounded bar 60 dp wide and 2 dp high. The 60 dp side margins
        // assume the tab layout sits in a LinearLayout, because its layout params are cast to that
        // type.
        tabLayout.setSelectedTabIndicator(new RoundRectDrawable(mActivity, DensityUtils.dp2px(mActivity, 60.0f), DensityUtils.dp2px(mActivity, 2.0f)));
        MenuItemBinder.styleTabLayout(tabLayout);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabLayout.getLayoutParams();
        lp.leftMargin = DensityUtils.dp2px(mActivity, 60.0f);
        lp.rightMargin = DensityUtils.dp2px(mActivity, 60.0f);
        tabLayout.setLayoutParams(lp);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPagerItem = pagerItems.get(position);
                // Moving to the adjust page hides the filter page's seek bar, and the adjust
                // page's seek bar shows only while that page is selected.
                if (position == 1) {
                    ((CollageFilterPager) pagerItems.get(0)).showSeekBarLayout(false);
                }
                ((CollageAdjustPager) pagerItems.get(1)).showSeekBarLayout(position == 1);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // The page listener does not fire for the initial page, so the first page is recorded as
        // current here.
        currentPagerItem = pagerItems.get(0);
    }

    @Override
    public int getMenuHeight() {
        return DensityUtils.dp2px(mActivity, 148.0f);
    }

    @Override
    public View getMenuView() {
        return view;
    }

    @Override
    public void hide() {
        // Swapping is turned back on, the view is redrawn and the current layout is cleared. The
        // filter page then runs its back handling to close its state (the result is ignored),
        // while the adjust page only hides its seek bar.
        collageView.setSwapEnabled(true);
        collageView.invalidate();
        collageView.setCurrentLayoutNull();
        if (currentPagerItem instanceof CollageFilterPager) {
            currentPagerItem.onBackPressed();
        } else if (currentPagerItem instanceof CollageAdjustPager) {
            ((CollageAdjustPager) currentPagerItem).showSeekBarLayout(false);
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
        // Back is consumed only when the current page handles it; otherwise false lets the caller
        // handle it.
        if (currentPagerItem.onBackPressed()) {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        mActivity.hideMenu();
    }

    /**
     * Position 0 is the filter page and 1 the adjust page. A change of page runs onPageSelected.
     */
    public void setCurrentItem(int position) {
        viewPager.setCurrentItem(position);
    }

    @Override
    public void show() {
        // Cell swapping is turned off while filters are edited, and each page reloads its data
        // before the menu appears. If the adjust page was current, its seek bar is shown again.
        collageView.setSwapEnabled(false);
        collageView.invalidate();
        for (BasePager item : pagerItems) {
            item.refreshData();
        }
        if (currentPagerItem instanceof CollageAdjustPager) {
            ((CollageAdjustPager) currentPagerItem).showSeekBarLayout(true);
        }
    }
}
