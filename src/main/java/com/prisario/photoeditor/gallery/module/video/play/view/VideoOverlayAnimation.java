/*
 * Slides the overlay's four edge panels (left, top, right, bottom) in and out as one group. Each
 * of the eight animations is loaded on first use and cached, so later shows and hides reuse the
 * same objects. Only the bottom hide animation has a listener, so its end stands for the whole
 * group and calls back into the owning view to hide it without animation. When the owning view
 * reports locked, showing does nothing and hiding skips the animations and hides the view at once.
 */
package com.prisario.photoeditor.gallery.module.video.play.view;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import photo.selfie.beauty.candy.camera.R;

public class VideoOverlayAnimation implements Animation.AnimationListener {
    /**
     * Owning view; supplies the four panels, the context for loading, and the lock state.
     */
    private final VideoOverlayView mOverlayView;
    private Animation mLeftInAnimation;
    private Animation mLeftOutAnimation;
    private Animation mTopInAnimation;
    private Animation mTopOutAnimation;
    private Animation mRightInAnimation;
    private Animation mRightOutAnimation;
    private Animation mBottomInAnimation;
    private Animation mBottomOutAnimation;

    public VideoOverlayAnimation(VideoOverlayView videoOverlayView) {
        mOverlayView = videoOverlayView;
    }

    /**
     * Skips the slide-in while locked, because the edge panels are hidden in that state.
     */
    public void startInAnimation() {
        if (mOverlayView.isLocked())
            return;

        // Loaded lazily with the overlay's context and kept for reuse on later shows.
        if (mLeftInAnimation == null)
            mLeftInAnimation = AnimationUtils.loadAnimation(mOverlayView.getContext(),
                    R.anim.anim_group_left_show);
        mOverlayView.getLeftView().startAnimation(mLeftInAnimation);
        if (mTopInAnimation == null)
            mTopInAnimation = AnimationUtils.loadAnimation(mOverlayView.getContext(),
                    R.anim.anim_group_top_show);
        mOverlayView.getTopView().startAnimation(mTopInAnimation);
        if (mRightInAnimation == null)
            mRightInAnimation = AnimationUtils.loadAnimation(mOverlayView.getContext(),
                    R.anim.anim_group_right_show);
        mOverlayView.getRightView().startAnimation(mRightInAnimation);
        if (mBottomInAnimation == null)
            mBottomInAnimation = AnimationUtils.loadAnimation(mOverlayView.getContext(),
                    R.anim.anim_group_bottom_show);
        mOverlayView.getBottomView().startAnimation(mBottomInAnimation);
    }

    /**
     * When locked there is nothing to slide out, so it goes straight to the end callback, which
     * hides the overlay immediately.
     */
    public void startOutAnimation() {
        if (mOverlayView.isLocked()) {
            onAnimationEnd(null);
            return;
        }

        if (mLeftOutAnimation == null)
            mLeftOutAnimation = AnimationUtils.loadAnimation(mOverlayView.getContext(),
                    R.anim.anim_group_left_hide);
        mOverlayView.getLeftView().startAnimation(mLeftOutAnimation);
        if (mTopOutAnimation == null)
            mTopOutAnimation = AnimationUtils.loadAnimation(mOverlayView.getContext(),
                    R.anim.anim_group_top_hide);
        mOverlayView.getTopView().startAnimation(mTopOutAnimation);
        if (mRightOutAnimation == null)
            mRightOutAnimation = AnimationUtils.loadAnimation(mOverlayView.getContext(),
                    R.anim.anim_group_right_hide);
        mOverlayView.getRightView().startAnimation(mRightOutAnimation);
        // The listener is attached only when the animation is first created; it stays on the
        // cached object, so every later hide still reaches onAnimationEnd.
        if (mBottomOutAnimation == null) {
            mBottomOutAnimation = AnimationUtils.loadAnimation(mOverlayView.getContext(),
                    R.anim.anim_group_bottom_hide);
            mBottomOutAnimation.setAnimationListener(this);
        }
        mOverlayView.getBottomView().startAnimation(mBottomOutAnimation);

    }

    /**
     * Null checks cover the case where no hide has run yet, so these animations were never loaded.
     */
    public void cancelOutAnimation() {
        if (mLeftOutAnimation != null)
            mLeftOutAnimation.cancel();
        if (mTopOutAnimation != null)
            mTopOutAnimation.cancel();
        if (mRightOutAnimation != null)
            mRightOutAnimation.cancel();
        if (mBottomOutAnimation != null)
            mBottomOutAnimation.cancel();
    }

    /**
     * Removes any animation from the four panels, including show animations, which
     * cancelOutAnimation does not touch.
     */
    public void clearAnimation() {
        mOverlayView.getLeftView().clearAnimation();
        mOverlayView.getTopView().clearAnimation();
        mOverlayView.getRightView().clearAnimation();
        mOverlayView.getBottomView().clearAnimation();
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        mOverlayView.dismiss(false);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
