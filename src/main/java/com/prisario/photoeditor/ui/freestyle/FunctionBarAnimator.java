/*
 * Slides the freestyle function panel in and out by animating the bottom margin of its layout
 * params, with both animators feeding the same update listener. show() animates from whatever
 * margin the panel has now up to 0, makes the panel visible when the animation starts, and hides
 * the action bar. hide() animates from 0 down to minus the panel height, sets the panel GONE when
 * it ends, and shows the action bar. The layout params are captured only in show(), so show() must
 * run before hide() or any animation update. onDestroy() detaches every listener from both
 * animators.
 */
package com.prisario.photoeditor.ui.freestyle;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.FrameLayout;

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.lb.library.SimpleAnimatorListener;

import photo.selfie.beauty.candy.camera.R;

public class FunctionBarAnimator implements ValueAnimator.AnimatorUpdateListener {
    protected final FreestyleActivity mActivity;
    protected final FrameLayout mFunctionViewGroup;
    protected ValueAnimator hideAnimator;
    protected ValueAnimator showAnimator;
    private FrameLayout.LayoutParams layoutParams;

    public FunctionBarAnimator(FreestyleActivity activity) {
        mActivity = activity;
        mFunctionViewGroup = activity.findViewById(R.id.function_view_group);

        showAnimator = ObjectAnimator.ofInt();
        showAnimator.addUpdateListener(this);
        showAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mFunctionViewGroup.setVisibility(View.VISIBLE);
            }
        });

        hideAnimator = ObjectAnimator.ofInt();
        hideAnimator.addUpdateListener(this);
        hideAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mFunctionViewGroup.setVisibility(View.GONE);
            }
        });
    }

    protected void show() {
        // These params are shared with onAnimationUpdate and the isWholeHide/isWholeShow checks,
        // which all read and write the same object.
        layoutParams = (FrameLayout.LayoutParams) mFunctionViewGroup.getLayoutParams();
        // Cancelling fires the hide end listener, which sets the panel GONE. The show start
        // listener then sets it VISIBLE again, so the order of these two calls matters.
        hideAnimator.cancel();
        // Starting from the current margin lets an interrupted hide reverse smoothly. For example,
        // at margin -120 of a 300px panel, the animation runs from -120 to 0.
        showAnimator.setIntValues(layoutParams.bottomMargin, 0);
        showAnimator.start();
        mActivity.hideActionBar(false);
    }

    public void hide() {
        // The animation always starts at 0, whatever the current margin is, so it assumes the
        // panel is fully shown.
        hideAnimator.setIntValues(0, -mFunctionViewGroup.getHeight());
        hideAnimator.start();
        mActivity.showActionBar();
    }

    public boolean isWholeHide() {
        // Null params means show() has never run, so the panel counts as hidden.
        return layoutParams == null || layoutParams.bottomMargin == -mFunctionViewGroup.getHeight();
    }

    public boolean isWholeShow() {
        return layoutParams != null && layoutParams.bottomMargin == 0;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Writing the animated value into the shared params and setting them again makes the panel
        // lay out at the new offset on each frame.
        layoutParams.bottomMargin = (int) animation.getAnimatedValue();
        mFunctionViewGroup.setLayoutParams(layoutParams);
    }

    public boolean onBackPressed() {
        if (mFunctionViewGroup.getVisibility() == View.VISIBLE) {
            // Repeated back presses while a hide is under way are still consumed, but they don't
            // restart the animation.
            if (!hideAnimator.isStarted() && !hideAnimator.isRunning()) {
                hide();
            }
            return true;
        }
        return false;
    }

    public void onDestroy() {
        showAnimator.removeAllListeners();
        showAnimator.removeUpdateListener(this);

        hideAnimator.removeAllListeners();
        hideAnimator.removeUpdateListener(this);
    }
}
