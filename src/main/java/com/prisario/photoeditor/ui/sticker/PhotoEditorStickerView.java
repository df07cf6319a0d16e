/*
 * Drives the shared sticker panel of the photo editor activity through the base class animators,
 * pushing it down with a bottom margin of minus its height and revealing it toward a margin of 0,
 * while hiding or showing the activity's operation bar in step.
 */
package com.prisario.photoeditor.ui.sticker;

import android.widget.FrameLayout;

import com.prisario.photoeditor.activity.PhotoEditorActivity;

import photo.selfie.beauty.candy.camera.R;

/**
 * 图片编辑贴图附属功能视图
 */
public abstract class PhotoEditorStickerView extends StickerFunctionView {


    public PhotoEditorStickerView(PhotoEditorActivity baseActivity) {
        super(baseActivity);
    }

    @Override
    public void hide(boolean animation) {
        if (isWholeHide()) {
            return;
        }
        if (animation) {
            // For example, a 300 px panel at margin 0 animates from 0 to -300 over 200 ms, then
            // turns GONE.
            hideAnimator.setIntValues(layoutParams.bottomMargin, -mFunctionViewGroup.getHeight());
            hideAnimator.start();
        } else {
            layoutParams.bottomMargin = -mFunctionViewGroup.getHeight();
            mFunctionViewGroup.setLayoutParams(layoutParams);
        }
        ((PhotoEditorActivity) mActivity).showOperationBar();
    }

    @Override
    public void show(boolean animation) {
        // Cached here because hide and the base class state checks read this field.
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
            showAnimator.setIntValues(layoutParams.bottomMargin, 0);
        }
        showAnimator.start();
        ((PhotoEditorActivity) mActivity).hideOperationBar();
    }
}
