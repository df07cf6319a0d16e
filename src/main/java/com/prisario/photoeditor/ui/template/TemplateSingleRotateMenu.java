/*
 * Drives rotation and zoom of one photo in a template through a CursorSeekBar for free-angle
 * rotation, plus rotate, zoom-in and zoom-out buttons and reset and close controls. show loads the
 * current view's put degrees into the bar, and user drags pass the angle to
 * TemplateViewGroup.setSingleRotate. hide saves the operation and clears the selection. Swapping
 * is turned off while the menu is shown.
 */
package com.prisario.photoeditor.ui.template;

import android.view.View;
import android.widget.LinearLayout;

import com.prisario.photoeditor.activity.TemplateActivity;
import com.prisario.photoeditor.utils.MenuItemBinder;
import com.prisario.photoeditor.view.CursorSeekBar;
import com.prisario.photoeditor.view.template.TemplateViewGroup;
import com.lb.library.DensityUtils;

import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringRes;
import app.res.ViewIds;

import menu.MenuView;

public class TemplateSingleRotateMenu implements MenuView, View.OnClickListener,
        CursorSeekBar.OnCursorSeekBarListener {

    private View view;
    private TemplateActivity mActivity;
    private TemplateViewGroup mTemplateViewGroup;
    private CursorSeekBar cursorSeekBar;

    public TemplateSingleRotateMenu(TemplateActivity activity, TemplateViewGroup templateViewGroup) {
        mActivity = activity;
        mTemplateViewGroup = templateViewGroup;
        view = activity.getLayoutInflater().inflate(LayoutIds.layout_template_single_rotate_menu, null);
        view.findViewById(ViewIds.btn_rotate_reset).setOnClickListener(this);
        view.findViewById(ViewIds.btn_rotate_close).setOnClickListener(this);
        cursorSeekBar = view.findViewById(ViewIds.cursor_seek_bar);
        cursorSeekBar.setListener(this);
        MenuItemBinder.bindMenuItem((LinearLayout) view.findViewById(ViewIds.menu_rotate), ResourceIds.ic_rotate, StringRes.single_rotate, this);
        MenuItemBinder.bindMenuItem((LinearLayout) view.findViewById(ViewIds.menu_zoom_in), ResourceIds.ic_zoom_in, StringRes.zoom_in, this);
        MenuItemBinder.bindMenuItem((LinearLayout) view.findViewById(ViewIds.menu_zoom_out), ResourceIds.ic_zoom_out, StringRes.zoom_out, this);
    }

    @Override
    public int getMenuHeight() {
        // Height of 180 dp in pixels, to fit both the cursor bar and the button row.
        return DensityUtils.dp2px(mActivity, 180);
    }

    @Override
    public View getMenuView() {
        return view;
    }

    @Override
    public void hide() {
        mTemplateViewGroup.setSwapEnabled(true);
        // Saves while the current template view is still set, then puts the bar back to 0 and
        // clears the selection, so the next show starts from that view's own degrees.
        mTemplateViewGroup.saveSingleOperation();
        cursorSeekBar.setProgress(0, false);
        mTemplateViewGroup.setCurrentTemplateViewNull();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void show() {
        mTemplateViewGroup.setSwapEnabled(false);
        // getCurrentTemplateView must be non-null here. The bar starts at the view's existing put
        // degrees, so a drag continues from the current angle.
        cursorSeekBar.setProgress(mTemplateViewGroup.getCurrentTemplateView()
                .getPutDegrees(), false);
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
        int viewId = v.getId();
        if (viewId == ViewIds.btn_rotate_reset) {
            // The group's single operation is reset first, then the bar is moved back to 0 to
            // match it.
            mTemplateViewGroup.resetSingleOperation();
            cursorSeekBar.setProgress(0, true);
        } else if (viewId == ViewIds.btn_rotate_close) {
            mActivity.hideMenu();
        } else if (viewId == ViewIds.menu_rotate) { //旋转
            // The button form takes no angle, unlike the float-angle overload used by the bar.
            mTemplateViewGroup.setSingleRotate();
        } else if (viewId == ViewIds.menu_zoom_in) { //放大
            mTemplateViewGroup.setSingleZoomIn();
        } else if (viewId == ViewIds.menu_zoom_out) { //缩小
            mTemplateViewGroup.setSingleZoomOut();
        }
    }

    @Override
    public void onProgressChanged(CursorSeekBar seekBar, float progress, boolean fromUser) {
        // Only user drags rotate the photo; progress set from code is ignored here.
        if (fromUser) {
            mTemplateViewGroup.setSingleRotate(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(CursorSeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(CursorSeekBar seekBar) {

    }
}
