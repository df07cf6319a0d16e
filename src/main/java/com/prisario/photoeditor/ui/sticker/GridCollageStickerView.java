/*
 * Moves the shared sticker panel of a grid collage activity by animating or setting its bottom
 * margin, where minus the panel height is fully hidden and 0 is fully shown, and toggles the
 * activity's operation bar opposite to the panel.
 */
package com.prisario.photoeditor.ui.sticker;

import android.widget.FrameLayout;

import com.prisario.photoeditor.activity.GridCollageActivity;

import photo.selfie.beauty.candy.camera.R;

/**
 * 网格拼图贴图附属功能视图
 */
public abstract class GridCollageStickerView extends StickerFunctionView {

    public GridCollageStickerView(GridCollageActivity baseActivity) {
        super(baseActivity);
    }

    @Override
    public void hide(boolean animation) {
        if (isWholeHide()) {
            return;
        }
        if (animation) {
            hideAnimator.setIntValues(layoutParams.bottomMargin, -mFunctionViewGroup.getHeight());
            hideAnimator.start();
        } else {
            // The immediate hide only changes the margin; visibility stays as it was, since only
            // the hide animator's end listener sets GONE.
            layoutParams.bottomMargin = -mFunctionViewGroup.getHeight();
            mFunctionViewGroup.setLayoutParams(layoutParams);
        }
        ((GridCollageActivity) mActivity).showOperationBar();
    }

    @Override
    public void show(boolean animation) {
        layoutParams = (FrameLayout.LayoutParams) mFunctionViewGroup.getLayoutParams();
        if (animation) {
            if (isShow()) {
                return;
            }
            // Animated show lifts the margin by the cancel bar height from wherever it is, and is
            // skipped once any part of the panel is visible.
            showAnimator.setIntValues(layoutParams.bottomMargin, (int) (layoutParams.bottomMargin + mActivity.getResources().getDimension(R.dimen.cancel_bar_height)));
        } else {
            if (isWholeShow()) {
                return;
            }
            showAnimator.setIntValues(layoutParams.bottomMargin, 0);
        }
        showAnimator.start();
        ((GridCollageActivity) mActivity).hideOperationBar();
    }
}
