/*
 * Shows and hides the shared sticker panel for PicsewActivity by changing its bottom margin,
 * hiding the activity's operation bar while the panel is up and bringing it back when the panel
 * goes down.
 */
package com.prisario.photoeditor.ui.sticker;

import android.widget.FrameLayout;

import com.prisario.photoeditor.activity.PicsewActivity;

import photo.selfie.beauty.candy.camera.R;

/**
 * Picsew贴图附属功能视图
 */
public abstract class PicsewStickerView extends StickerFunctionView {


    public PicsewStickerView(PicsewActivity baseActivity) {
        super(baseActivity);
    }

    @Override
    public void hide(boolean animation) {
        // Already fully hidden, or never shown so the params are null: nothing happens and the
        // operation bar is left alone.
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
        ((PicsewActivity) mActivity).showOperationBar();
    }

    @Override
    public void show(boolean animation) {
        layoutParams = (FrameLayout.LayoutParams) mFunctionViewGroup.getLayoutParams();
        if (animation) {
            if (isShow()) {
                return;
            }
            showAnimator.setIntValues(layoutParams.bottomMargin, (int) (layoutParams.bottomMargin + mActivity.getResources().getDimension(R.dimen.cancel_bar_height)));
        } else {
            // Non-animated show returns only when fully shown; otherwise it still animates to
            // margin 0 over the base duration.
            if (isWholeShow()) {
                return;
            }
            showAnimator.setIntValues(layoutParams.bottomMargin, 0);
        }
        showAnimator.start();
        ((PicsewActivity) mActivity).hideOperationBar();
    }
}
