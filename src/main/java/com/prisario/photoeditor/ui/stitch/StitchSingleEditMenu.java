/*
 * Builds the per-photo edit toolbar of the stitch screen and routes each tapped item to its
 * action. The constructor hides the template items listed in UNUSED_ITEMS and binds an icon, a
 * label and this click listener to the rest. onClick then branches on the tapped view's id.
 * Filter, adjust and glitch open further menus through the activity, while replace, crop and
 * mosaic start other screens with request codes that tell the results apart. show and hide do
 * nothing, so the toolbar keeps no state of its own between openings.
 */
package com.prisario.photoeditor.ui.stitch;

import android.view.View;
import android.widget.LinearLayout;

import com.lb.library.DensityUtils;
import com.prisario.photoeditor.activity.PictureSelectActivity;
import com.prisario.photoeditor.activity.StitchActivity;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;
import com.prisario.photoeditor.utils.MenuItemBinder;
import com.prisario.photoeditor.utils.PhotoIntentLauncher;
import com.prisario.photoeditor.view.stitch.StitchView;

import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringRes;
import app.res.ViewIds;
import menu.MenuView;

/**
 * Toolbar of actions for the selected stitch photo: replace it (picker request 50), filter,
 * adjust, glitch, crop (65) and mosaic (66). It shares the template's single-edit toolbar layout
 * and hides the moves and flips a stitch photo does not have.
 */
public class StitchSingleEditMenu implements MenuView, View.OnClickListener {

    /**
     * Ids of items in the shared layout that stay GONE here. Each must exist in that layout, as
     * the findViewById result is used without a null check.
     */
    private static final int[] UNUSED_ITEMS = {ViewIds.menu_rotate, ViewIds.menu_flip_vertical,
            ViewIds.menu_flip_horizontal, ViewIds.menu_move_left, ViewIds.menu_move_right,
            ViewIds.menu_move_top, ViewIds.menu_move_bottom};

    private final StitchActivity mActivity;
    private final StitchView stitchView;
    private final View view;

    public StitchSingleEditMenu(StitchActivity activity, StitchView stitchView) {
        mActivity = activity;
        this.stitchView = stitchView;
        view = activity.getLayoutInflater().inflate(LayoutIds.layout_template_single_edit_menu, null);
        view.findViewById(ViewIds.btn_single_edit_close).setOnClickListener(this);
        for (int id : UNUSED_ITEMS) {
            view.findViewById(id).setVisibility(View.GONE);
        }
        // Each bound item calls back onClick with its own id, which onClick matches against the
        // same ViewIds constants.
        MenuItemBinder.bindMenuItem((LinearLayout) view.findViewById(ViewIds.menu_replace), ResourceIds.ic_replace, StringRes.replace, this);
        MenuItemBinder.bindMenuItem((LinearLayout) view.findViewById(ViewIds.menu_filter), ResourceIds.ic_filter, StringRes.filter, this);
        MenuItemBinder.bindMenuItem((LinearLayout) view.findViewById(ViewIds.menu_adjust), ResourceIds.ic_adjust, StringRes.adjust, this);
        MenuItemBinder.bindMenuItem((LinearLayout) view.findViewById(ViewIds.menu_glitch), ResourceIds.ic_glitch, StringRes.glitch, this);
        MenuItemBinder.bindMenuItem((LinearLayout) view.findViewById(ViewIds.menu_crop), ResourceIds.ic_crop, StringRes.crop, this);
        MenuItemBinder.bindMenuItem((LinearLayout) view.findViewById(ViewIds.menu_mosaic), ResourceIds.ic_mosaic, StringRes.mosaic, this);
    }

    @Override
    public View getMenuView() {
        return view;
    }

    @Override
    public int getMenuHeight() {
        // A fixed toolbar height of 72 dp, converted to pixels for the screen's density.
        return DensityUtils.dp2px(mActivity, 72);
    }

    @Override
    public boolean isOverlay() {
        return false;
    }

    @Override
    public boolean isHideActionBar() {
        // Unlike the glitch menu, this toolbar leaves the action bar visible.
        return false;
    }

    @Override
    public void show() {
    }

    @Override
    public void hide() {
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.btn_single_edit_close) {
            // The selection is cleared before the menu goes away, so a menu opened next, such as
            // the glitch menu, treats the whole stitch as its target.
            stitchView.setCurrentPhotoNull();
            mActivity.hideMenu();
        } else if (id == ViewIds.menu_replace) {
            // The picker is limited to a single photo, which is what a replacement needs.
            PictureSelectActivity.openActivity(mActivity, 50, new PhotoSelectParams().setMaxCount(1).setType(6));
        } else if (id == ViewIds.menu_filter) {
            // The same filter menu serves both items; the argument 0 or 1 tells it which of the
            // two it is opened for.
            mActivity.showFilterMenu(0);
        } else if (id == ViewIds.menu_adjust) {
            mActivity.showFilterMenu(1);
        } else if (id == ViewIds.menu_glitch) {
            mActivity.showGlitchMenu();
        } else if (id == ViewIds.menu_crop) {
            // Crop and mosaic need a selected photo, since getCurrentPhoto() is dereferenced
            // without a check. Each works on that photo's real file path.
            PhotoIntentLauncher.startCrop(mActivity, stitchView.getCurrentPhoto().getRealPath(), 65);
        } else if (id == ViewIds.menu_mosaic) {
            PhotoIntentLauncher.startMosaic(mActivity, stitchView.getCurrentPhoto().getRealPath(), 66);
        }
    }
}
