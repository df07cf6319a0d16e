/*
 * Builds and handles the bottom menu for the single collage cell currently selected in
 * CollageView. Each button is bound once through MenuItemBinder with its icon, label and this as
 * click listener, and onClick dispatches on the view id. Some actions open another menu of the
 * activity or an external editor and return, transforms act on the selected CollageItem and redraw
 * the view while the menu stays open, and the remaining paths fall through to a shared hideMenu
 * call. show() runs each time the menu appears and hides swap and delete when the collage holds a
 * single photo.
 */
package com.prisario.photoeditor.ui.collage;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.utils.LayoutDirectionUtil;
import com.prisario.photoeditor.utils.MenuItemBinder;
import com.prisario.photoeditor.utils.PhotoIntentLauncher;
import com.prisario.photoeditor.view.collage.CollageItem;
import com.prisario.photoeditor.view.collage.CollageView;
import com.lb.library.DensityUtils;

import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.ResourceIds2;
import app.res.StringRes;
import menu.MenuView;

public class CollageSingleEditMenu implements MenuView, View.OnClickListener {
    private CollageActivity mActivity;
    private CollageView collageView;
    private View view;
    private HorizontalScrollView singleScrollView;
    private LinearLayout scrollContainer;

    public CollageSingleEditMenu(CollageActivity activity, CollageView collageView) {
        this.mActivity = activity;
        this.collageView = collageView;
        // Inflated with no parent, so the XML root's layout params are not applied here; the view
        // is handed out through getMenuView.
        view = activity.getLayoutInflater().inflate(LayoutIds.layoutCollageSingleEdit, null);
        view.findViewById(ResourceIds2.singleEditClose).setOnClickListener(this);
        singleScrollView = (HorizontalScrollView) view.findViewById(ResourceIds2.singleScrollView);
        scrollContainer = (LinearLayout) view.findViewById(ResourceIds2.scrollContainer);
        // Every item uses this as its listener, so each id bound here needs a branch in onClick,
        // or the final else ignores it.
        MenuItemBinder.bindMenuItem((LinearLayout) view.findViewById(ResourceIds2.swap), ResourceIds.iconSwap, StringRes.swap, this);
        MenuItemBinder.bindMenuItem((LinearLayout) view.findViewById(ResourceIds2.rotate), ResourceIds.iconRotate, StringRes.rotate, this);
        MenuItemBinder.bindMenuItem((LinearLayout) view.findViewById(ResourceIds2.filter), ResourceIds.iconFilter, StringRes.filter, this);
        MenuItemBinder.bindMenuItem((LinearLayout) view.findViewById(ResourceIds2.adjust), ResourceIds.iconAdjust, StringRes.adjust, this);
        MenuItemBinder.bindMenuItem((LinearLayout) view.findViewById(ResourceIds2.glitch), ResourceIds.iconGlitch, StringRes.glitch, this);
        MenuItemBinder.bindMenuItem((LinearLayout) view.findViewById(ResourceIds2.mosaic), ResourceIds.iconMosaic, StringRes.mosaic, this);
        MenuItemBinder.bindMenuItem((LinearLayout) view.findViewById(ResourceIds2.flipHorizontal), ResourceIds.iconFlipHorizontal, StringRes.flipHorizontal, this);
        MenuItemBinder.bindMenuItem((LinearLayout) view.findViewById(ResourceIds2.flipVertical), ResourceIds.iconFlipVertical, StringRes.flipVertical, this);
        MenuItemBinder.bindMenuItem((LinearLayout) view.findViewById(ResourceIds2.rotateClockwise), ResourceIds.iconRotateClockwise, StringRes.rotateClockwise, this);
        MenuItemBinder.bindMenuItem((LinearLayout) view.findViewById(ResourceIds2.zoomIn), ResourceIds.iconZoomIn, StringRes.zoomIn, this);
        MenuItemBinder.bindMenuItem((LinearLayout) view.findViewById(ResourceIds2.zoomOut), ResourceIds.iconZoomOut, StringRes.zoomOut, this);
        MenuItemBinder.bindMenuItem((LinearLayout) view.findViewById(ResourceIds2.fit), ResourceIds.iconFit, StringRes.fit, this);
        MenuItemBinder.bindMenuItem((LinearLayout) view.findViewById(ResourceIds2.crop), ResourceIds.iconCrop, StringRes.crop, this);
        MenuItemBinder.bindMenuItem((LinearLayout) view.findViewById(ResourceIds2.addPhoto), ResourceIds.iconAddPhoto, StringRes.addPhoto, this);
        MenuItemBinder.bindMenuItem((LinearLayout) view.findViewById(ResourceIds2.deletePhoto), ResourceIds.iconDelete, StringRes.delete, this);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // With no selected cell none of the buttons apply, so the menu is just closed.
        CollageItem layout = collageView.getCurrentLayout();
        if (layout == null) {
            mActivity.hideMenu();
            return;
        }
        int id = v.getId();
        // Clears the selection and then falls through to hideMenu at the end.
        if (id == ResourceIds2.singleEditClose) {//取消
            collageView.setCurrentLayoutNull();
        } else if (id == ResourceIds2.swap) {//交换
            // The menu is hidden before CollageView enters swap mode; the return skips the shared
            // hideMenu.
            mActivity.hideMenu();
            collageView.setSwapAction();
            return;
        } else if (id == ResourceIds2.rotate) {//旋转
            mActivity.showSingleRotateMenu();
            return;
        } else if (id == ResourceIds2.filter) {//滤镜
            // Filter and adjust open the same activity menu and differ only in the argument 0 or
            // 1.
            mActivity.showFilterMenu(0);
            return;
        } else if (id == ResourceIds2.adjust) {//调整
            mActivity.showFilterMenu(1);
            return;
        } else if (id == ResourceIds2.glitch) {//效果
            mActivity.showGlitchMenu();
            return;
        } else if (id == ResourceIds2.mosaic) {//马赛克
            // When no photo backs the cell, this branch falls through and only closes the menu.
            // The mosaic editor is started with request code 66.
            if (collageView.getCurrentPhoto() != null) {
                PhotoIntentLauncher.startMosaic(mActivity, collageView.getCurrentPhoto().getRealPath(), 66);
                return;
            }
        } else if (id == ResourceIds2.flipHorizontal) {//水平镜像
            // Transforms only redraw and return, keeping the menu open so several can be applied
            // in a row.
            layout.flipHorizontal();
            collageView.invalidate();
            return;
        } else if (id == ResourceIds2.flipVertical) {//垂直镜像
            layout.flipVertical();
            collageView.invalidate();
            return;
        } else if (id == ResourceIds2.rotateClockwise) {//顺时针旋转
            layout.rotateRight();
            collageView.invalidate();
            return;
        } else if (id == ResourceIds2.zoomIn) {//拉进
            layout.zoomIn();
            collageView.invalidate();
            return;
        } else if (id == ResourceIds2.zoomOut) {//推远
            layout.zoomOut();
            collageView.invalidate();
            return;
        } else if (id == ResourceIds2.fit) {//填充画布
            layout.fitToFrame();
            collageView.invalidate();
            return;
        } else if (id == ResourceIds2.crop) {//裁剪
            if (collageView.getCurrentPhoto() != null) {
                // The crop is started with request code 65; a missing photo again falls through to
                // hideMenu.
                PhotoIntentLauncher.startCrop(mActivity, collageView.getCurrentPhoto().getRealPath(), 65);
                return;
            }
        } else if (id == ResourceIds2.addPhoto) {//新增照片
            mActivity.showAddMenu(1);
            return;
        } else if (id == ResourceIds2.deletePhoto) {//删除照片
            // At least one photo must remain, so delete does nothing for a single-photo collage,
            // where show() also hides the button.
            if (collageView.getCollagePhotos().size() > 1) {
                mActivity.hideMenu();
                collageView.deleteCurrentPhoto();
            }
            return;
        } else {
            return;
        }
        // Reached only by close, and by mosaic or crop when no photo is available.
        mActivity.hideMenu();
    }

    @Override
    public int getMenuHeight() {
        // A fixed 72dp, converted to pixels for the current screen.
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
    public void show() {
        // Swap needs two photos and delete must leave one, so both are hidden for a single-photo
        // collage; this is re-evaluated on each show because photos can be added or deleted in
        // between.
        view.findViewById(ResourceIds2.swap).setVisibility(collageView.getCollagePhotos().size() > 1 ? View.VISIBLE : View.GONE);
        view.findViewById(ResourceIds2.deletePhoto).setVisibility(collageView.getCollagePhotos().size() > 1 ? View.VISIBLE : View.GONE);
        // Width is 0 until the first layout pass, so the reset is skipped then; otherwise the row
        // scrolls back to its start, which is x = container width in RTL and 0 otherwise.
        if (scrollContainer.getWidth() != 0) {
            singleScrollView.smoothScrollTo(LayoutDirectionUtil.isRtl() ? scrollContainer.getWidth() : 0, 0);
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

}
