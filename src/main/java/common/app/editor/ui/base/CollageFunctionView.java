/*
 * Moves the panel by animating its bottom margin between minus its height, off screen below, and
 * 0. One animator per direction shares onAnimationUpdate. The animators' listeners switch
 * visibility: VISIBLE when showing starts, GONE when hiding ends. show must run once before hide
 * or the state checks act, since layoutParams is only read there.
 */
package common.app.editor.ui.base;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.FrameLayout;

import com.lb.library.SimpleAnimatorListener;
import com.prisario.photoeditor.base.BaseActivity;

import photo.selfie.beauty.candy.camera.R;

/**
 * A collage function panel (filter, adjust, doodle, frame, add photo) that slides up from the
 * bottom in the activity's function_view_group container; subclasses add their view to
 * mFunctionViewGroup and call show/hide.
 */
public abstract class CollageFunctionView implements ValueAnimator.AnimatorUpdateListener {

    protected BaseActivity mActivity;
    protected FrameLayout mFunctionViewGroup;
    private final ValueAnimator showAnimator;
    private final ValueAnimator hideAnimator;
    private FrameLayout.LayoutParams layoutParams;

    public CollageFunctionView(BaseActivity activity) {
        mActivity = activity;
        mFunctionViewGroup = activity.findViewById(R.id.function_view_group);
        // Created without values; show and hide set start and end on every call from the current
        // margin and height.
        showAnimator = ValueAnimator.ofInt();
        showAnimator.setDuration(200);
        showAnimator.addUpdateListener(this);
        showAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                mFunctionViewGroup.setVisibility(View.VISIBLE);
            }
        });
        hideAnimator = ValueAnimator.ofInt();
        hideAnimator.setDuration(200);
        hideAnimator.addUpdateListener(this);
        hideAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                mFunctionViewGroup.setVisibility(View.GONE);
            }
        });
    }

    /** Slides the panel up to a bottom margin of 0. */
    public void show() {
        layoutParams = (FrameLayout.LayoutParams) mFunctionViewGroup.getLayoutParams();
        if (isWholeShow()) {
            return;
        }
        // Cancelling the hide runs its end listener, which sets GONE; the show's start listener
        // then makes the group visible again.
        hideAnimator.cancel();
        int height = mFunctionViewGroup.getHeight();
        // A panel at margin 0 that is not fully shown counts as hidden and starts one height
        // below: a height of 300 animates -300 to 0. A panel stopped mid-hide at -120 animates
        // -120 to 0.
        showAnimator.setIntValues(height > 0 && layoutParams.bottomMargin == 0 ? -height : layoutParams.bottomMargin, 0);
        showAnimator.start();
    }

    /** Slides the panel down out of sight. */
    public void hide() {
        if (isWholeHide()) {
            return;
        }
        showAnimator.cancel();
        // Starts wherever the margin is, so a show cut short slides back down from that point.
        hideAnimator.setIntValues(layoutParams.bottomMargin, -mFunctionViewGroup.getHeight());
        hideAnimator.start();
    }

    public boolean isWholeShow() {
        return layoutParams != null && layoutParams.bottomMargin == 0 && mFunctionViewGroup.getVisibility() == View.VISIBLE;
    }

    public boolean isWholeHide() {
        return layoutParams == null || mFunctionViewGroup.getVisibility() != View.VISIBLE;
    }

    /** Hides the panel when it is shown; returns whether the back press was used. */
    public boolean onBackPressed() {
        if (!isWholeHide()) {
            // A back press during a running hide is still consumed, without restarting the hide.
            if (!hideAnimator.isRunning()) {
                hide();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        layoutParams.bottomMargin = (Integer) animation.getAnimatedValue();
        mFunctionViewGroup.setLayoutParams(layoutParams);
    }
}
