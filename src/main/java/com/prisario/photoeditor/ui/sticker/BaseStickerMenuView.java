/*
 * Slides a shared bottom menu frame in and out by animating its bottom margin between a negative
 * value equal to its height and 0. One update listener serves both animators: the show animator
 * makes the frame visible when it starts, and the hide animator sets it to GONE when it ends.
 * layoutParams is captured on the first show; until then the menu counts as wholly hidden. Showing
 * hides the host activity's operation bar and hiding shows it again, for the four editor activity
 * types checked.
 */
package com.prisario.photoeditor.ui.sticker;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.activity.TemplateActivity;
import com.prisario.photoeditor.base.BaseActivityView;
import com.lb.library.SimpleAnimatorListener;

import photo.edit.lib.DimenRes;
import app.res.ResourceIds2;

public abstract class BaseStickerMenuView extends BaseActivityView<AppCompatActivity> implements ValueAnimator.AnimatorUpdateListener {

    /**
     * Null until show runs; isWholeHide treats null as hidden and isShow treats it as not shown.
     */
    protected FrameLayout.LayoutParams layoutParams;
    protected ValueAnimator showAnimator;
    protected ValueAnimator hideAnimator;

    protected FrameLayout mFunctionViewGroup;
    protected AppCompatActivity mActivity;

    public BaseStickerMenuView(AppCompatActivity activity) {
        super(activity);
        this.mActivity = activity;
        mFunctionViewGroup = activity.findViewById(ResourceIds2.sticker_fragment_menu_fl);
        // Created with no values; show and hide set the start and end values before each start.
        showAnimator = ObjectAnimator.ofInt();
        showAnimator.setDuration(200);
        showAnimator.addUpdateListener(this);
        showAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Made visible at the start so the frame is drawn while its margin grows.
                mFunctionViewGroup.setVisibility(View.VISIBLE);
            }
        });

        hideAnimator = ObjectAnimator.ofInt();
        hideAnimator.setDuration(200);
        hideAnimator.addUpdateListener(this);
        hideAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mFunctionViewGroup.setVisibility(View.GONE);
            }
        });
    }

    public void hide(boolean animate) {
        // Returns early when already hidden or never shown, which also keeps layoutParams from
        // being read while null.
        if (isWholeHide()) {
            return;
        }
        if (animate) {
            // Animates from the current margin to minus the height, for example 0 to -300 for a
            // 300-pixel frame.
            hideAnimator.setIntValues(layoutParams.bottomMargin, -mFunctionViewGroup.getHeight());
            hideAnimator.start();
        } else {
            // The instant path skips the animator, so its GONE listener does not run and
            // visibility is left unchanged.
            layoutParams.bottomMargin = -mFunctionViewGroup.getHeight();
            mFunctionViewGroup.setLayoutParams(layoutParams);
        }

        // 显示操作图标
        if (mActivity instanceof PhotoEditorActivity) {
            ((PhotoEditorActivity) mActivity).showOperationBar();
        } else if (mActivity instanceof CollageActivity) {
            ((CollageActivity) mActivity).showOperationBar();
        } else if (mActivity instanceof FreestyleActivity) {
            ((FreestyleActivity) mActivity).showOperationBar();
        } else if (mActivity instanceof TemplateActivity) {
            ((TemplateActivity) mActivity).showOperationBar();
        }
    }

    public boolean isShow() {
        // The height check excludes an unmeasured frame; a partly slid frame also counts as shown.
        return layoutParams != null
                && mFunctionViewGroup.getHeight() > 0
                && layoutParams.bottomMargin != -mFunctionViewGroup.getHeight();
    }

    public boolean isWholeHide() {
        return layoutParams == null || layoutParams.bottomMargin == -mFunctionViewGroup.getHeight();
    }

    public boolean isWholeShow() {
        return layoutParams != null && layoutParams.bottomMargin == 0;
    }


    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // Each frame writes the margin and reapplies the params so the layout updates.
        int margin = (int) valueAnimator.getAnimatedValue();
        layoutParams.bottomMargin = margin;
        mFunctionViewGroup.setLayoutParams(layoutParams);
    }

    public boolean onBackPressed() {
        if (isShow()) {
            // A hide already in progress is not restarted, but the back press is still consumed.
            if (!hideAnimator.isStarted() && !hideAnimator.isRunning()) {
                hide(true);
            }
            return true;
        }
        return false;
    }

    public void onDestroy() {
        // removeAllListeners drops the visibility listeners; the shared update listener must be
        // removed separately.
        showAnimator.removeAllListeners();
        showAnimator.removeUpdateListener(this);
        hideAnimator.removeAllListeners();
        hideAnimator.removeUpdateListener(this);
    }

    public void show(boolean showAnimate) {

        // Read fresh on every show, so later hide and isShow calls work on the frame's current
        // params.
        layoutParams = (FrameLayout.LayoutParams) mFunctionViewGroup.getLayoutParams();
        if (showAnimate) {
            if (isShow()) {
                return;
            }
            // Adds the menu height to the current margin, for example -300 plus a 300 menuHeight
            // gives 0.
            showAnimator.setIntValues(layoutParams.bottomMargin,
                    (int) (layoutParams.bottomMargin + mActivity.getResources().getDimension(DimenRes.menuHeight)));
        } else {
            if (isWholeShow()) {
                return;
            }
            // This path still runs the animator over 200 ms, but always ends at a margin of 0.
            showAnimator.setIntValues(layoutParams.bottomMargin, 0);
        }
        showAnimator.start();
        // 隐藏操作图标
        if (mActivity instanceof PhotoEditorActivity) {
            ((PhotoEditorActivity) mActivity).hideOperationBar();
        } else if (mActivity instanceof CollageActivity) {
            ((CollageActivity) mActivity).hideOperationBar();
        } else if (mActivity instanceof FreestyleActivity) {
            ((FreestyleActivity) mActivity).hideOperationBar();
        } else if (mActivity instanceof TemplateActivity) {
            ((TemplateActivity) mActivity).hideOperationBar();
        }
    }

}
