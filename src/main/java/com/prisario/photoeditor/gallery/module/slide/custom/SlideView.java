/*
 * Slideshow that cycles a list of images through three stacked ImageViews. setData picks the
 * animation type, rebuilds the views and preloads three consecutive images. startSlide then runs
 * an out animation on the first view and an in animation on the second. When the in animation
 * ends, the first view is hidden, moved to the end and loaded with the next image, and the next
 * transition starts a second later, so the views rotate roles. setData must come before
 * startSlide, and stopSlide cancels any pending start and removes the views.
 */
package com.prisario.photoeditor.gallery.module.slide.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.media.gallery.core.data.image.ImageLoader;

import com.prisario.photoeditor.gallery.entity.ImageEntity;
import com.prisario.photoeditor.gallery.module.slide.custom.anim.CubeIntAnimation;
import com.prisario.photoeditor.gallery.module.slide.custom.anim.CubeOutAnimation;
import com.prisario.photoeditor.gallery.module.slide.custom.anim.FlipIntAnimation;
import com.prisario.photoeditor.gallery.module.slide.custom.anim.FlipOutAnimation;
import com.prisario.photoeditor.gallery.util.GalleryConfig;
import com.prisario.photoeditor.gallery.util.GallerySettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import photo.selfie.beauty.candy.camera.R;

public class SlideView extends RelativeLayout implements Animation.AnimationListener {
    /**
     * Bound for the random pick. Both random-mode lists hold five animations in matching order, so
     * one index selects a paired in and out animation.
     */
    private static final int ANIMS_COUNT = 5;
    private Animation mInAnim;
    private List<Animation> mInAnimList;
    /**
     * Index into the animation lists. It is drawn anew before each transition and used only when
     * mAnimType is 0.
     */
    private int mAnimIndex;
    /**
     * Time when the latest in animation started. It stays 0 until the first one, which
     * getImageIndex treats as a finished transition.
     */
    private long mAnimStartTime = 0;
    /**
     * 0 picks a random animation for each transition; 1 to 5 fix one pair, and any other value
     * falls back to fading.
     */
    private int mAnimType;
    private List<ImageEntity> slideList;
    private int mImageCount;
    /**
     * List index of the next image to load, not of the one shown.
     */
    private int mImageIndex;
    private boolean isSliding;
    private Animation mOutAnim;
    private List<Animation> mOutAnimList;
    private Random mRandom;
    /**
     * The order gives each view its role: index 0 is showing or leaving, index 1 is entering, and
     * index 2 holds the image preloaded after that.
     */
    private List<ImageView> mViewList;
    /**
     * Kept in a field so stopSlide can cancel a pending start; startAnimations also does nothing
     * once isSliding is false.
     */
    private final Runnable mStartRunnable = new Runnable() {
        @Override
        public void run() {
            SlideView.this.startAnimations();
        }
    };

    public SlideView(Context context) {
        super(context);
    }

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void addView() {
        if (this.mViewList == null) {
            this.mViewList = new ArrayList();
        }
        this.mViewList.clear();
        for (int i = 0; i < 3; i++) {
            ImageView view = new ImageView(getContext());
            // -1 is MATCH_PARENT on both sides, so the three views overlap and only the first
            // starts visible.
            view.setLayoutParams(new LayoutParams(-1, -1));
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            view.setAlpha(i == 0 ? 1.0f : 0.0f);
            this.mViewList.add(view);
            addView(view);
        }
    }

    private void loadNextImage(ImageView nowIV) {
        // The wrap is checked before the read, so after each call mImageIndex lies between 1 and
        // mImageCount. With 3 images and index 3, image 0 is loaded and the index becomes 1.
        if (this.mImageIndex >= this.mImageCount) {
            this.mImageIndex = 0;
        }
        ImageEntity image = (ImageEntity) this.slideList.get(this.mImageIndex);
        ImageLoader.loadImage(getContext(), image, nowIV);
        this.mImageIndex++;
    }

    private void parseNextAnim() {
        if (this.mAnimType == 0) {
            if (this.mRandom == null) {
                this.mRandom = new Random();
            }
            this.mAnimIndex = this.mRandom.nextInt(ANIMS_COUNT);
        }
    }

    private void playNextAnimation() {
        final ImageView nowIV = (ImageView) this.mViewList.get(0);
        // The view that just slid out is hidden, moved to the end and reloaded. The former second
        // view becomes the shown one, and the preloaded third view becomes the next to enter.
        nowIV.setAlpha(0.0f);
        nowIV.clearAnimation();
        this.mViewList.remove(nowIV);
        this.mViewList.add(nowIV);
        loadNextImage(nowIV);
        // One-second pause before the next transition; the runnable goes through startAnimations,
        // which checks isSliding.
        postDelayed(mStartRunnable, 1000);
    }

    private void startAnimations() {
        if (this.isSliding) {
            ImageView imageView = (ImageView) this.mViewList.get(0);
            imageView.setAlpha(1.0f);
            imageView.clearAnimation();
            ImageView secondImageView = (ImageView) this.mViewList.get(1);
            secondImageView.clearAnimation();
            // Must come before both getters, so the out and in animations use the same random
            // index.
            parseNextAnim();
            imageView.startAnimation(getOutAnim());
            secondImageView.startAnimation(getInAnim());
        }
    }

    public ImageEntity getImageIndex() {
        int currentIndex;
        // With startIndex 0 and ten images, setData leaves mImageIndex at 3. Before any start,
        // mAnimStartTime is 0, so cost exceeds duration and image 0 is returned; in the second
        // half of the first transition, image 1 is returned.
        long cost = System.currentTimeMillis() - this.mAnimStartTime;
        long duration = ((long) GalleryConfig.playTime) * 1000;
        int position = this.mImageIndex;
        // The shown image lags the next one to load by two in the second half of a transition and by
        // three otherwise, including the pause after a transition, when the next one is loaded
        if (cost > duration / 2 && cost <= duration) {
            currentIndex = 2;
        } else {
            currentIndex = 3;
        }
        int position2 = position - currentIndex;
        // A loop rather than one addition, since with few images the difference can fall below
        // -mImageCount: with one image and index 1, position2 is -2 and needs two additions to
        // reach 0.
        while (position2 < 0) {
            position2 += this.mImageCount;
        }
        return (ImageEntity) this.slideList.get(position2);
    }

    public Animation getInAnim() {
        if (this.mAnimType == 0) {
            // Built once per setData, with every in animation given the play time as duration and
            // this view as listener, so onAnimationStart and onAnimationEnd fire once per
            // transition.
            if (this.mInAnimList == null) {
                this.mInAnimList = new ArrayList();
                long duration = ((long) GalleryConfig.playTime) * 1000;
                this.mInAnimList.add(AnimationUtils.loadAnimation(getContext(), R.anim.anim_slideshow_fade_in));
                this.mInAnimList.add(AnimationUtils.loadAnimation(getContext(), R.anim.anim_slideshow_slide_in));
                this.mInAnimList.add(new FlipIntAnimation());
                this.mInAnimList.add(new CubeIntAnimation());
                this.mInAnimList.add(AnimationUtils.loadAnimation(getContext(), R.anim.anim_slideshow_card_in));
                for (Animation anim : this.mInAnimList) {
                    anim.setDuration(duration);
                    anim.setAnimationListener(this);
                }
            }
            return (Animation) this.mInAnimList.get(this.mAnimIndex);
        }
        if (this.mInAnim == null) {
            switch (this.mAnimType) {
                case 1:
                default:
                    this.mInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_slideshow_fade_in);
                    break;
                case 2:
                    this.mInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_slideshow_slide_in);
                    break;
                case 3:
                    this.mInAnim = new FlipIntAnimation();
                    break;
                case 4:
                    this.mInAnim = new CubeIntAnimation();
                    break;
                case 5:
                    this.mInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_slideshow_card_in);
                    break;
            }
            this.mInAnim.setDuration(((long) GalleryConfig.playTime) * 1000);
            this.mInAnim.setAnimationListener(this);
        }
        return this.mInAnim;
    }

    public Animation getOutAnim() {
        if (this.mAnimType == 0) {
            // Out animations get no listener, so only the in animation drives the timing and the
            // rotation.
            if (this.mOutAnimList == null) {
                this.mOutAnimList = new ArrayList();
                long duration = ((long) GalleryConfig.playTime) * 1000;
                this.mOutAnimList.add(AnimationUtils.loadAnimation(getContext(), R.anim.anim_slideshow_fade_out));
                this.mOutAnimList.add(AnimationUtils.loadAnimation(getContext(), R.anim.anim_slideshow_slide_out));
                this.mOutAnimList.add(new FlipOutAnimation());
                this.mOutAnimList.add(new CubeOutAnimation());
                this.mOutAnimList.add(AnimationUtils.loadAnimation(getContext(), R.anim.anim_slideshow_card_out));
                for (Animation animation : this.mOutAnimList) {
                    animation.setDuration(duration);
                }
            }
            return (Animation) this.mOutAnimList.get(this.mAnimIndex);
        }
        if (this.mOutAnim == null) {
            switch (this.mAnimType) {
                case 1:
                default:
                    this.mOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_slideshow_fade_out);
                    break;
                case 2:
                    this.mOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_slideshow_slide_out);
                    break;
                case 3:
                    this.mOutAnim = new FlipOutAnimation();
                    break;
                case 4:
                    this.mOutAnim = new CubeOutAnimation();
                    break;
                case 5:
                    this.mOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_slideshow_card_out);
                    break;
            }
            this.mOutAnim.setDuration(((long) GalleryConfig.playTime) * 1000);
        }
        return this.mOutAnim;
    }

    public boolean isSliding() {
        return this.isSliding;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        playNextAnimation();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // The entering view is still transparent from addView or playNextAnimation, so it is made
        // visible as its animation begins.
        mAnimStartTime = System.currentTimeMillis();
        ((ImageView) this.mViewList.get(1)).setAlpha(1.0f);
    }

    public void setData(List<ImageEntity> list, int startIndex) {
        this.mAnimType = GallerySettings.getInstance().getSlideAnimType();
        // The list reference is kept as given, and mImageCount must match it, because
        // loadNextImage and getImageIndex wrap by that count.
        this.slideList = list;
        this.mImageIndex = startIndex;
        this.mImageCount = list.size();
        // The type or play time may have changed since the last run, so the animations are rebuilt.
        this.mInAnim = this.mOutAnim = null;
        this.mInAnimList = this.mOutAnimList = null;
        addView();
        // Loads the three views with the images at startIndex, +1 and +2, wrapping, and leaves
        // mImageIndex three past startIndex unless it wrapped.
        for (ImageView imageView : this.mViewList) {
            loadNextImage(imageView);
        }
    }

    public void startSlide() {
        // Set before startAnimations, which otherwise does nothing.
        this.isSliding = true;
        setVisibility(View.VISIBLE);
        startAnimations();
    }

    public void stopSlide() {
        this.isSliding = false;
        for (ImageView imageView : this.mViewList) {
            imageView.clearAnimation();
            imageView.setAlpha(0.0f);
        }
        // After the loop: clearing a running in animation ends it, which posts another start.
        removeCallbacks(mStartRunnable);
        // With the views removed, a later slideshow needs setData again to rebuild them.
        removeAllViews();
        setVisibility(View.GONE);
    }
}
