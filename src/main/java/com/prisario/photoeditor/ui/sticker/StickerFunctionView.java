/*
 * Holds the slide state of the shared sticker_function_view_group container: two 200 ms int
 * animators report to onAnimationUpdate, which writes each value into the container's bottom
 * margin. Subclass show methods cache layoutParams and choose targets; the state checks compare
 * the margin with 0 and minus the container height.
 */
package com.prisario.photoeditor.ui.sticker;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.FrameLayout;

import com.prisario.photoeditor.base.BaseActivity;
import com.lb.library.SimpleAnimatorListener;

import photo.selfie.beauty.candy.camera.R;

/**
 * 附属功能视图
 */
public abstract class StickerFunctionView implements ValueAnimator.AnimatorUpdateListener {
    protected ValueAnimator showAnimator; // 显示动画
    protected ValueAnimator hideAnimator; // 隐藏动画
    protected FrameLayout mFunctionViewGroup; // 附属功能视图容器
    protected BaseActivity mActivity;
    protected FrameLayout.LayoutParams layoutParams;

    public StickerFunctionView(BaseActivity baseActivity) {
        mActivity = baseActivity;
        mFunctionViewGroup = mActivity.findViewById(R.id.sticker_function_view_group);
        // With no values or target this works as a plain value animator; subclasses supply values
        // through setIntValues.
        showAnimator = ObjectAnimator.ofInt();
        showAnimator.setDuration(200);
        showAnimator.addUpdateListener(this);
        showAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Made visible when the slide in starts, and hidden only when the slide out ends,
                // so the panel is drawn throughout each move.
                mFunctionViewGroup.setVisibility(View.VISIBLE);
            }
        });

        hideAnimator = ObjectAnimator.ofInt();
        hideAnimator.setDuration(200);
        hideAnimator.addUpdateListener(this);
        hideAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                mFunctionViewGroup.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 隐藏附属功能视图
     */
    protected abstract void hide(boolean anim);

    /**
     * 判断是否显示
     */
    public boolean isShow() {
        // Example: height 300 with margin -300 is hidden, while -200 or 0 counts as shown; a
        // height of 0 always reads as not shown.
        return layoutParams != null && mFunctionViewGroup.getHeight() > 0
                && layoutParams.bottomMargin != -mFunctionViewGroup.getHeight();
    }

    /**
     * 判断是否完全隐藏
     */
    public boolean isWholeHide() {
        // Null params, before the first show, count as fully hidden.
        return layoutParams == null || layoutParams.bottomMargin == -mFunctionViewGroup.getHeight();
    }

    /**
     * 判断是否完全显示
     */
    public boolean isWholeShow() {
        return layoutParams != null && layoutParams.bottomMargin == 0;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Relies on layoutParams already cached by subclass show before an animator starts.
        layoutParams.bottomMargin = (Integer) animation.getAnimatedValue();
        mFunctionViewGroup.setLayoutParams(layoutParams);
    }

    /**
     * 点击后退按钮
     */
    public boolean onBackPressed() {
        if (isShow()) {
            // Does not restart a hide already under way, yet back is still consumed while the
            // panel is up.
            if (!hideAnimator.isStarted() && !hideAnimator.isRunning()) {
                hide(true);
            }
            return true;
        }
        return false;
    }

    /**
     * 销毁
     */
    public void onDestroy() {
        showAnimator.removeAllListeners();
        showAnimator.removeUpdateListener(this);
        hideAnimator.removeAllListeners();
        hideAnimator.removeUpdateListener(this);
    }

    /**
     * 显示附属功能视图
     */
    protected abstract void show(boolean anim);
}
