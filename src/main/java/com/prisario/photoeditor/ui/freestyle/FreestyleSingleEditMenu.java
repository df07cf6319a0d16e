/*
 * Builds the tool bar for editing one selected freestyle photo: filter, effect, glitch, mosaic,
 * crop, rotate, flip, add and close. Each tool calls a single onClick, which first makes sure a
 * photo is still selected and then either opens another activity menu, launches an external editor
 * with the photo's path or asks FreeStyleView to transform the photo directly. show() scrolls the
 * tool row back to its start edge each time the menu appears.
 */
package com.prisario.photoeditor.ui.freestyle;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.utils.LayoutDirectionUtil;
import com.prisario.photoeditor.utils.MenuItemBinder;
import com.prisario.photoeditor.utils.PhotoIntentLauncher;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.prisario.photoeditor.view.freestyle.FreestyleItem;
import com.lb.library.DensityUtils;

import res.DrawableRes;
import app.res.LayoutIds;
import app.res.StringRes;
import app.res.ViewIds;

import menu.MenuView;

public class FreestyleSingleEditMenu implements MenuView, View.OnClickListener {
    private FreestyleActivity mActivity;
    private View view;
    private FreeStyleView mFreeStyleView;
    private HorizontalScrollView singleScrollView;
    private LinearLayout scrollContainer;

    public FreestyleSingleEditMenu(FreestyleActivity activity, FreeStyleView freeStyleView) {
        this.mActivity = activity;
        this.mFreeStyleView = freeStyleView;
        view = activity.getLayoutInflater().inflate(LayoutIds.layout_single_edit, null);
        view.findViewById(ViewIds.single_close).setOnClickListener(this);
        singleScrollView = view.findViewById(ViewIds.single_scroll_view);
        scrollContainer = view.findViewById(ViewIds.scroll_container);
        // Each button is bound to this class as its click listener, so onClick tells the tools
        // apart by view id.
        MenuItemBinder.bindMenuItem(view.findViewById(ViewIds.menu_filter), DrawableRes.ic_filter, StringRes.stringFilter, this);
        MenuItemBinder.bindMenuItem(view.findViewById(ViewIds.menu_effect), DrawableRes.ic_effect, StringRes.stringEffect, this);
        MenuItemBinder.bindMenuItem(view.findViewById(ViewIds.menu_glitch), DrawableRes.ic_glitch, StringRes.stringGlitch, this);
        MenuItemBinder.bindMenuItem(view.findViewById(ViewIds.menu_mosaic), DrawableRes.ic_mosaic, StringRes.stringMosaic, this);
        MenuItemBinder.bindMenuItem(view.findViewById(ViewIds.menu_crop), DrawableRes.ic_crop, StringRes.stringCrop, this);
        MenuItemBinder.bindMenuItem(view.findViewById(ViewIds.menu_rotate), DrawableRes.ic_rotate, StringRes.stringRotate, this);
        MenuItemBinder.bindMenuItem(view.findViewById(ViewIds.menu_flip_horizontal), DrawableRes.ic_flip_horizontal, StringRes.stringFlipHorizontal, this);
        MenuItemBinder.bindMenuItem(view.findViewById(ViewIds.menu_flip_vertical), DrawableRes.ic_flip_vertical, StringRes.stringFlipVertical, this);
        MenuItemBinder.bindMenuItem(view.findViewById(ViewIds.menu_add), DrawableRes.ic_add, StringRes.stringAdd, this);
    }

    @Override
    public int getMenuHeight() {
        return DensityUtils.dp2px(mActivity, 72);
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
        // The action bar stays visible while this menu is up.
        return false;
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
    public void onClick(View v) {
        final FreestyleItem photoItem = mFreeStyleView.getCurrentPhoto();
        // If the selection has gone, no tool can act, so the menu closes instead.
        if (photoItem == null) {
            mActivity.hideMenu();
            return;
        }
        int id = v.getId();
        if (id == ViewIds.single_close) {
            // Close clears the selection before hiding, so the view no longer shows a photo as
            // chosen.
            mFreeStyleView.setCurrentPhoto(null);
            mActivity.hideMenu();
        }else if (id == ViewIds.menu_filter) {
            // Filter and effect share one menu; 0 opens it for filters and 1 for effects.
            mActivity.showFilterMenu(0);
        } else if (id == ViewIds.menu_effect) {
            mActivity.showFilterMenu(1);
        } else if (id == ViewIds.menu_glitch) {
            mActivity.showGlitchMenu();
        } else if (id == ViewIds.menu_mosaic) {
            // Mosaic and crop run outside this view with the photo's file path; 66 and 65 are the
            // numbers passed with them, one for each tool.
            PhotoIntentLauncher.startMosaic(mActivity, photoItem.getPath(), 66);
        } else if (id == ViewIds.menu_crop) {
            PhotoIntentLauncher.startCrop(mActivity, photoItem.getPath(), 65);
        } else if (id == ViewIds.menu_rotate) {
            // Rotates the selected photo by 90 per tap.
            mFreeStyleView.rotatePhoto(mFreeStyleView.getCurrentPhoto(), 90);
        } else if (id == ViewIds.menu_flip_horizontal) {
            // The second argument picks the axis: 0 for the horizontal button, 1 for the vertical
            // one.
            mFreeStyleView.flipPhoto(mFreeStyleView.getCurrentPhoto(), 0);
        } else if (id == ViewIds.menu_flip_vertical) {
            mFreeStyleView.flipPhoto(mFreeStyleView.getCurrentPhoto(), 1);
        } else if (id == ViewIds.menu_add) {
            // Opens the add menu with argument 1.
            mActivity.showAddMenu(1);
        }
    }

    @Override
    public void show() {
        // A width of 0 means the row hasn't been laid out yet, so there is nothing to scroll.
        if (scrollContainer.getWidth() != 0) {
            // The start edge is x = 0 in left-to-right layouts and x = container width in
            // right-to-left ones.
            singleScrollView.smoothScrollTo(LayoutDirectionUtil.isRtl() ? scrollContainer.getWidth() : 0, 0);
        }
    }
}
