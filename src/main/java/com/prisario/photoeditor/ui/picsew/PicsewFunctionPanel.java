/*
 * Base panel for picsew functions. It slides the shared function container in and out by animating
 * its bottom margin, and it moves the edit-text layout to match. The edit-text margin drops to 0
 * when the panel starts showing and rises to 72dp once the panel is fully hidden. show() records
 * bottom state 1, and hide() records state 0 and restores the ad banner. Subclasses call show()
 * and then place their own layouts in the container. The container's layout params are captured
 * only in show(), so it must run before hide() or any animation update.
 */
package com.prisario.photoeditor.ui.picsew;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.FrameLayout;

import com.prisario.photoeditor.activity.PicsewActivity;
import com.lb.library.DensityUtils;
import com.lb.library.SimpleAnimatorListener;

import photo.selfie.beauty.candy.camera.R;

public class PicsewFunctionPanel implements ValueAnimator.AnimatorUpdateListener {
    protected final PicsewActivity mActivity;
    protected final FrameLayout mFunctionViewGroup;
    protected ValueAnimator hideAnimator;
    protected ValueAnimator showAnimator;
    private FrameLayout.LayoutParams layoutParams;
    private FrameLayout mEditTextViewGroup;
    private FrameLayout.LayoutParams editTextLayoutParams;

    public PicsewFunctionPanel(PicsewActivity activity) {
        mActivity = activity;
        mFunctionViewGroup = activity.findViewById(R.id.function_view_group);
        mEditTextViewGroup = activity.findViewById(R.id.edit_text_layout);
        // These params are captured once and then changed in both animator listeners, so the
        // edit-text layout keeps one params object throughout.
        editTextLayoutParams = (FrameLayout.LayoutParams) mEditTextViewGroup.getLayoutParams();
        showAnimator = ObjectAnimator.ofInt();
        showAnimator.addUpdateListener(this);
        showAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mFunctionViewGroup.setVisibility(View.VISIBLE);
                editTextLayoutParams.bottomMargin = 0;
                mEditTextViewGroup.setLayoutParams(editTextLayoutParams);
            }
        });

        hideAnimator = ObjectAnimator.ofInt();
        hideAnimator.addUpdateListener(this);
        hideAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mFunctionViewGroup.setVisibility(View.GONE);
                // The 72dp margin is converted to pixels for the screen density; at density 2.0
                // that is 144px.
                editTextLayoutParams.bottomMargin = DensityUtils.dp2px(mActivity, 72.0F);
                mEditTextViewGroup.setLayoutParams(editTextLayoutParams);
            }
        });
    }

    protected void show() {
        layoutParams = (FrameLayout.LayoutParams) mFunctionViewGroup.getLayoutParams();
        // Cancelling runs the hide end listener, which sets the container GONE and the margin to
        // 72dp. The show start listener then reverses both, so cancel must come before start.
        hideAnimator.cancel();
        // Starting from the current margin lets an interrupted hide reverse from wherever it
        // stopped.
        showAnimator.setIntValues(layoutParams.bottomMargin, 0);
        showAnimator.start();
        mActivity.setBottomState(1);
    }

    public void hide() {
        // The animation always starts at 0, which assumes the container is fully shown.
        hideAnimator.setIntValues(0, -mFunctionViewGroup.getHeight());
        hideAnimator.start();
        mActivity.setBottomState(0);
        mActivity.mAdBannerView.setVisibility(View.VISIBLE);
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
        // Reapplying the shared params on each frame makes the container lay out at the animated
        // offset.
        layoutParams.bottomMargin = (int) animation.getAnimatedValue();
        mFunctionViewGroup.setLayoutParams(layoutParams);
    }

    public boolean onBackPressed() {
        if (mFunctionViewGroup.getVisibility() == View.VISIBLE) {
            // A back press during a running hide is still consumed, but it doesn't restart the
            // animation.
            if (!hideAnimator.isStarted() && !hideAnimator.isRunning()) {
                hide();
            }
            return true;
        }
        return false;
    }

    public void onDestroy() {
        // Removing the listeners stops any pending frame or end callback from touching the views
        // after the screen is destroyed.
        showAnimator.removeAllListeners();
        showAnimator.removeUpdateListener(this);

        hideAnimator.removeAllListeners();
        hideAnimator.removeUpdateListener(this);
    }
}
