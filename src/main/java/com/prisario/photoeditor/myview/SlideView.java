/*
 * Plays an endlessly looping slideshow of image entries using two stacked full-size ImageViews
 * that take turns. Each view runs the same set: a slow zoom about its centre plus a fade-out. When
 * one view's set starts, the next entry is loaded into the other view; when it ends, that other
 * view is brought forward and started, so the pair alternates. setData must run before startSlide,
 * because it creates the views and animations; stopAnim clears the animations, removes the
 * children and hides the view.
 */
package com.prisario.photoeditor.myview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prisario.photoeditor.gallery.entity.ImageEntity;
import com.prisario.photoeditor.utils.ImageLoadUtils;
import com.lb.library.SimpleAnimationListener;

import java.util.ArrayList;

public class SlideView extends RelativeLayout {
    /**
     * Slide length in seconds, read when the animations are built and again by getIndex.
     */
    public static int SLIDE_TIME = 3;
    private ImageView mTopImage;
    private ImageView mDownImage;
    private Animation mTopAnim;
    private Animation mDownAnim;
    private long mAnimStartTime = 0;
    private ArrayList<ImageEntity> list;
    private int index;
    private int max;

    public SlideView(Context context) {
        super(context);
    }

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private Animation createAnimation() {
        AnimationSet animationSet = new AnimationSet(true);
        long duration = SLIDE_TIME * 1000;
        long startOffset;
        long duration2;
        // Example: for 3 seconds the zoom lasts 3000ms, and the fade starts at 1600ms and lasts
        // 2000ms; for 6 seconds the fade runs from 4000ms to 6000ms, ending together with the
        // zoom.
        if (SLIDE_TIME >= 5) {
            startOffset = (SLIDE_TIME - 2) * 1000;
            duration2 = 2000;
        } else {
            startOffset = (SLIDE_TIME * 1000 / 2) + 100;
            duration2 = (SLIDE_TIME * 1000 / 2) + 500;
        }
        Animation animation = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(duration);
        animation.setFillAfter(true);
        Animation animation2 = new AlphaAnimation(1.0f, 0.0f);
        animation2.setStartOffset(startOffset);
        animation2.setDuration(duration2);
        animation2.setFillAfter(true);
        animationSet.addAnimation(animation);
        animationSet.addAnimation(animation2);
        return animationSet;
    }

    private void addView() {
        mTopImage = new ImageView(getContext());
        mDownImage = new ImageView(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
        mTopImage.setLayoutParams(params);
        mTopImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        params = new RelativeLayout.LayoutParams(-1, -1);
        mDownImage.setLayoutParams(params);
        mDownImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mTopImage.setBackgroundColor(Color.BLACK);
        mDownImage.setBackgroundColor(Color.BLACK);
        // Only the top view is loaded here; the bottom one is filled when the top animation
        // starts.
        setNextImageBitmap(mTopImage);
        addView(mDownImage);
        addView(mTopImage);

        //顶部图片的动画
        mTopAnim = createAnimation();
        mTopAnim.setAnimationListener(new SimpleAnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
                mAnimStartTime = System.currentTimeMillis();
                setNextImageBitmap(mDownImage);
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // Bringing the bottom view forward before starting it keeps the newly shown image
                // on top while the old view is reloaded behind it.
                mDownImage.bringToFront();
                mDownImage.clearAnimation();
                mDownImage.startAnimation(mDownAnim);
            }
        });

        //底部图片的动画
        mDownAnim = createAnimation();
        mDownAnim.setAnimationListener(new SimpleAnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
                mAnimStartTime = System.currentTimeMillis();
                setNextImageBitmap(mTopImage);
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                mTopImage.bringToFront();
                mTopImage.clearAnimation();
                mTopImage.startAnimation(mTopAnim);
            }
        });
    }

    private void setNextImageBitmap(ImageView imageView) {
        // Wraps to the first entry after the last so the slideshow loops; an empty list throws at
        // list.get.
        if (index >= max) {
            index = 0;
        }
        ImageEntity entity = list.get(index);
        ImageLoadUtils.loadEntityImage(getContext(), imageView, entity);
        // After this, index points at the entry to load next, not the one on screen.
        index++;
    }

    /**
     * Estimates the entry on screen. At each animation start the view underneath was just given
     * entry index−1, so the visible entry is index−2 before the time threshold and index−1 after
     * it. Example: with 3 seconds the threshold is 2000ms, so index 5 with 2500ms elapsed gives 4.
     * A negative result maps to max − 1.
     */
    public int getIndex() {
        long currentTime = System.currentTimeMillis() - mAnimStartTime;
        int time;
        if (SLIDE_TIME >= 5) {
            time = (SLIDE_TIME - 2) * 1000;
        } else {
            time = (SLIDE_TIME * 1000 / 2);
        }
        time = time + 500;
        int position = index;
        if (currentTime > time) {
            position--;
        } else {
            position -= 2;
        }
        if (position < 0) {
            position = max - 1;
        }
        return position;
    }

    public void setData(ArrayList<ImageEntity> list, int index) {
        this.list = list;
        this.index = index;
        max = list.size();
        addView();

    }

    public void startSlide() {
        mTopImage.clearAnimation();
        mDownImage.clearAnimation();
        mTopImage.startAnimation(mTopAnim);
    }

    public void stopAnim() {
        mDownImage.clearAnimation();
        mTopImage.clearAnimation();
        removeAllViews();
        setVisibility(View.GONE);
    }
}
