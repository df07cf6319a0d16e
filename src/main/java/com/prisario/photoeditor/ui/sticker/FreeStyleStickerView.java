/*
 * Slides the shared sticker panel of a freestyle activity in and out by moving its bottom margin,
 * and swaps the activity's operation bar with it: the bar appears when the panel hides and
 * disappears when it shows.
 */
package com.prisario.photoeditor.ui.sticker;

import android.widget.FrameLayout;

import com.prisario.photoeditor.activity.FreestyleActivity;

import photo.selfie.beauty.candy.camera.R;

/**
 * 自由拼图贴图附属功能视图
 */
public abstract class FreeStyleStickerView extends StickerFunctionView {

    public FreeStyleStickerView(FreestyleActivity baseActivity) {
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
            layoutParams.bottomMargin = -mFunctionViewGroup.getHeight();
            mFunctionViewGroup.setLayoutParams(layoutParams);
        }
        ((FreestyleActivity) mActivity).showOperationBar();
    }

    @Override
    public void show(boolean animation) {
        // Params are read fresh on each show, and hide reuses them, so a hide before any show sees
        // null params and returns at once.
        layoutParams = (FrameLayout.LayoutParams) mFunctionViewGroup.getLayoutParams();
        if (animation) {
            if (isShow()) {
                return;
            }
            showAnimator.setIntValues(layoutParams.bottomMargin, (int) (layoutParams.bottomMargin + mActivity.getResources().getDimension(R.dimen.cancel_bar_height)));
        } else {
            if (isWholeShow()) {
                return;
            }
            // The animator runs in both branches; the flag only picks the target, here a margin of
            // 0 for a full reveal.
            showAnimator.setIntValues(layoutParams.bottomMargin, 0);
        }
        showAnimator.start();
        ((FreestyleActivity) mActivity).hideOperationBar();
    }
}
