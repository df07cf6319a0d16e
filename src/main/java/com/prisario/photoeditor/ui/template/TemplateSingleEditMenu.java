/*
 * Provides the edit toolbar for one photo inside a template: a horizontally scrolling strip of
 * thirteen action items plus a close button, all routed to onClick. Each click is dispatched on
 * the view id. It either opens another menu through TemplateActivity, launches crop or mosaic on
 * the current photo's file, or applies a flip or a move directly on the TemplateViewGroup. Photo
 * swapping in the group is turned off while the menu is shown and turned back on when it hides.
 */
package com.prisario.photoeditor.ui.template;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.prisario.photoeditor.activity.TemplateActivity;
import com.prisario.photoeditor.utils.LayoutDirectionUtil;
import com.prisario.photoeditor.utils.MenuItemBinder;
import com.prisario.photoeditor.utils.PhotoIntentLauncher;
import com.prisario.photoeditor.view.template.TemplateViewGroup;
import com.lb.library.DensityUtils;

import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringRes;
import app.res.ViewIds;

import menu.MenuView;

public class TemplateSingleEditMenu implements MenuView, View.OnClickListener {

    private View view;
    private TemplateActivity mActivity;
    private TemplateViewGroup mTemplateViewGroup;
    private HorizontalScrollView singleScrollView;
    private LinearLayout scrollContainer;

    public TemplateSingleEditMenu(TemplateActivity activity, TemplateViewGroup templateViewGroup) {
        mActivity = activity;
        mTemplateViewGroup = templateViewGroup;
        view = activity.getLayoutInflater().inflate(LayoutIds.layout_template_single_edit_menu, null);
        view.findViewById(ViewIds.btn_single_edit_close).setOnClickListener(this);
        singleScrollView = view.findViewById(ViewIds.single_scroll_view);
        scrollContainer = view.findViewById(ViewIds.scroll_container);
        // Each item's LinearLayout gets its icon, label and this listener from MenuItemBinder;
        // onClick then matches the items by these same view ids.
        MenuItemBinder.bindMenuItem((LinearLayout) view.findViewById(ViewIds.menu_rotate), ResourceIds.ic_rotate, StringRes.rotate, this);
        MenuItemBinder.bindMenuItem((LinearLayout) view.findViewById(ViewIds.menu_filter), ResourceIds.ic_filter, StringRes.filter, this);
        MenuItemBinder.bindMenuItem((LinearLayout) view.findViewById(ViewIds.menu_adjust), ResourceIds.ic_adjust, StringRes.adjust, this);
        MenuItemBinder.bindMenuItem((LinearLayout) view.findViewById(ViewIds.menu_glitch), ResourceIds.ic_glitch, StringRes.glitch, this);
        MenuItemBinder.bindMenuItem((LinearLayout) view.findViewById(ViewIds.menu_flip_vertical), ResourceIds.ic_flip_vertical, StringRes.flip_vertical, this);
        MenuItemBinder.bindMenuItem((LinearLayout) view.findViewById(ViewIds.menu_flip_horizontal), ResourceIds.ic_flip_horizontal, StringRes.flip_horizontal, this);
        MenuItemBinder.bindMenuItem((LinearLayout) view.findViewById(ViewIds.menu_move_left), ResourceIds.ic_move_left, StringRes.move_left, this);
        MenuItemBinder.bindMenuItem((LinearLayout) view.findViewById(ViewIds.menu_move_right), ResourceIds.ic_move_right, StringRes.move_right, this);
        MenuItemBinder.bindMenuItem((LinearLayout) view.findViewById(ViewIds.menu_move_top), ResourceIds.ic_move_top, StringRes.move_top, this);
        MenuItemBinder.bindMenuItem((LinearLayout) view.findViewById(ViewIds.menu_move_bottom), ResourceIds.ic_move_bottom, StringRes.move_bottom, this);
        MenuItemBinder.bindMenuItem((LinearLayout) view.findViewById(ViewIds.menu_crop), ResourceIds.ic_crop, StringRes.crop, this);
        MenuItemBinder.bindMenuItem((LinearLayout) view.findViewById(ViewIds.menu_mosaic), ResourceIds.ic_mosaic, StringRes.mosaic, this);
        MenuItemBinder.bindMenuItem((LinearLayout) view.findViewById(ViewIds.menu_replace), ResourceIds.ic_replace, StringRes.replace, this);
    }

    @Override
    public int getMenuHeight() {
        // Height of 72 dp in pixels, lower than the glitch and rotate menus because it holds a
        // single row.
        return DensityUtils.dp2px(mActivity, 72);
    }

    @Override
    public View getMenuView() {
        return view;
    }

    @Override
    public void hide() {
        // Only swapping is restored here. The close button clears the current template view, while
        // the sub-menu buttons do not, so opening a sub-menu keeps the selected photo.
        mTemplateViewGroup.setSwapEnabled(true);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void show() {
        mTemplateViewGroup.setSwapEnabled(false);
        // Width is 0 before the strip's first layout pass, so the scroll reset is skipped then.
        // Otherwise each show jumps back to the start of the strip: x = 0 in left-to-right, or x =
        // container width in right-to-left, where the first items sit at the right end.
        if (scrollContainer.getWidth() != 0) {
            singleScrollView.smoothScrollTo(LayoutDirectionUtil.isRtl()
                    ? scrollContainer.getWidth() : 0, 0);
        }
    }

    @Override
    public boolean isOverlay() {
        return false;
    }

    @Override
    public boolean isHideActionBar() {
        return false;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == ViewIds.btn_single_edit_close) {
            // Clears the selected photo before closing, so the group no longer targets a single
            // view.
            mTemplateViewGroup.setCurrentTemplateViewNull();
            mActivity.hideMenu();
        } else if (viewId == ViewIds.menu_replace) { //替换
            mActivity.showAddMenu(1);
        } else if (viewId == ViewIds.menu_rotate) { //旋转
            mActivity.showSingleRotateMenu();
        } else if (viewId == ViewIds.menu_filter) { //滤镜
            // Filter and adjust share one menu, told apart by the argument 0 or 1.
            mActivity.showFilterMenu(0);
        } else if (viewId == ViewIds.menu_adjust) {
            mActivity.showFilterMenu(1);
        } else if (viewId == ViewIds.menu_glitch) { //故障
            mActivity.showGlitchMenu();
        } else if (viewId == ViewIds.menu_crop) { 	//剪裁
            // The current photo's real path is read directly, so getCurrentPhoto must return
            // non-null here; the same holds for mosaic below.
            PhotoIntentLauncher.startCrop(mActivity,
                    mTemplateViewGroup.getCurrentPhoto().getRealPath(), 65);
        } else if (viewId == ViewIds.menu_mosaic) { //马赛克
            PhotoIntentLauncher.startMosaic(mActivity,
                    mTemplateViewGroup.getCurrentPhoto().getRealPath(), 66);
        } else if (viewId == ViewIds.menu_flip_vertical) { //镜面上下
            // Flips and moves act on the group's current single view at once, without opening
            // another menu.
            mTemplateViewGroup.setSingleFlipV();
        } else if (viewId == ViewIds.menu_flip_horizontal) { //镜面左右
            mTemplateViewGroup.setSingleFlipH();
        } else if (viewId == ViewIds.menu_move_left) { //左移动
            mTemplateViewGroup.setSingleTranslateLeft();
        } else if (viewId == ViewIds.menu_move_right) { //右移动
            mTemplateViewGroup.setSingleTranslateRight();
        } else if (viewId == ViewIds.menu_move_top) { //上移动
            mTemplateViewGroup.setSingleTranslateTop();
        } else if (viewId == ViewIds.menu_move_bottom) { //下移动
            mTemplateViewGroup.setSingleTranslateBottom();
        }
    }
}
