/*
 * Rotates and mirrors the selected collage cell, with a CursorSeekBar for free-angle rotation plus
 * left, right, mirror and reset buttons. show() locks CollageView's adjust, swap and move gestures
 * and loads the cell's rotation into the bar; hide() unlocks them, records the edit with
 * saveSingleOperation, clears the selection and zeroes the bar, so the two must be called in
 * pairs. Only user drags on the bar change the cell, which lets code set the bar without feeding
 * the value back into the cell.
 */
package com.prisario.photoeditor.ui.collage;

import android.view.View;
import android.widget.LinearLayout;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.utils.MenuItemBinder;
import com.prisario.photoeditor.view.CursorSeekBar;
import com.prisario.photoeditor.view.collage.CollageItem;
import com.prisario.photoeditor.view.collage.CollageView;
import com.lb.library.DensityUtils;

import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.ResourceIds2;
import app.res.StringRes;
import menu.MenuView;

public class CollageSingleRotateMenu implements MenuView, View.OnClickListener, CursorSeekBar.OnCursorSeekBarListener {
    private CollageActivity mActivity;
    private CollageView collageView;
    private View view;
    private CursorSeekBar cursorSeekBar;

    public CollageSingleRotateMenu(CollageActivity activity, CollageView collageView) {
        this.mActivity = activity;
        this.collageView = collageView;
        view = activity.getLayoutInflater().inflate(LayoutIds.layoutCollageSingleRotate, null);
        view.findViewById(ResourceIds2.reset).setOnClickListener(this);
        view.findViewById(ResourceIds2.singleRotateClose).setOnClickListener(this);
        cursorSeekBar = (CursorSeekBar) view.findViewById(ResourceIds2.cursorSeekBar);
        cursorSeekBar.setListener(this);
        MenuItemBinder.bindMenuItem((LinearLayout) view.findViewById(ResourceIds2.rotate), ResourceIds.iconRotate, StringRes.rotateLeft, this);
        MenuItemBinder.bindMenuItem((LinearLayout) view.findViewById(ResourceIds2.mirror), ResourceIds.iconMirror, StringRes.mirror, this);
        MenuItemBinder.bindMenuItem((LinearLayout) view.findViewById(ResourceIds2.rotateRight), ResourceIds.iconRotateRight, StringRes.rotateRight, this);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // With no selected cell the menu just closes.
        CollageItem layout = collageView.getCurrentLayout();
        if (layout == null) {
            mActivity.hideMenu();
            return;
        }
        int id = v.getId();
        if (id == ResourceIds2.singleRotateClose) {//取消
            mActivity.hideMenu();
            return;
        } else if (id == ResourceIds2.reset) {//复位
            // The cell is reset first, then the bar moves to 0; the menu stays open.
            layout.resetRotation();
            collageView.invalidate();
            cursorSeekBar.setProgress(0, true);
            return;
        } else if (id == ResourceIds2.rotate) {//向左旋转
            // These three fall through to the shared invalidate below.
            layout.rotateLeft();
        } else if (id == ResourceIds2.mirror) {//镜像
            layout.flipHorizontal();
        } else if (id == ResourceIds2.rotateRight) {//向右旋转
            layout.rotateRight();
        } else {
            return;
        }
        collageView.invalidate();
    }

    @Override
    public int getMenuHeight() {
        return DensityUtils.dp2px(mActivity, 180);
    }

    @Override
    public View getMenuView() {
        return view;
    }

    @Override
    public void hide() {
        // Undoes the locks taken in show(). saveSingleOperation runs before setCurrentLayoutNull,
        // while the edited cell is still selected.
        collageView.setAdjustEnabled(true);
        collageView.setSwapEnabled(true);
        collageView.setMoveEnabled(true);
        collageView.invalidate();
        collageView.saveSingleOperation();
        collageView.setCurrentLayoutNull();
        // Zeroes the bar for the next opening, where show() loads the cell's actual rotation.
        cursorSeekBar.setProgress(0, false);
    }

    @Override
    public void show() {
        collageView.setAdjustEnabled(false);
        collageView.setSwapEnabled(false);
        collageView.setMoveEnabled(false);
        collageView.invalidate();
        if (collageView.getCurrentLayout() != null) {
            // Without a selected cell the bar keeps the value hide() left, which is 0.
            cursorSeekBar.setProgress(collageView.getCurrentLayout().getRotation(), false);
        }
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
    public void onProgressChanged(CursorSeekBar seekBar, float progress, boolean fromUser) {
        // Ignoring non-user changes keeps code that sets the bar from re-applying a rotation.
        // Losing the selected cell in the middle of a drag closes the menu.
        if (!fromUser) return;
        if (collageView.getCurrentLayout() != null) {
            collageView.getCurrentLayout().setRotation(progress);
            collageView.invalidate();
        } else {
            mActivity.hideMenu();
        }
    }

    @Override
    public void onStartTrackingTouch(CursorSeekBar cursorSeekBar) {

    }

    @Override
    public void onStopTrackingTouch(CursorSeekBar cursorSeekBar) {

    }
}
