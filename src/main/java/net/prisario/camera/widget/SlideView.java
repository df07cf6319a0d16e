/*
 * Plays an endless slideshow over a list of images through two stacked full-size ImageViews. Each
 * view runs the same set, zooming from 1x to 1.5x over SLIDE_TIME seconds and fading out in its
 * later part. When one view's set starts, the other view is loaded with the next image, and when
 * it ends the other view is brought to the front and animated. setData must run before startSlide,
 * and stopAnim removes both views.
 */
package net.prisario.camera.widget;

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

import com.lb.library.SimpleAnimationListener;

import java.util.ArrayList;

import net.prisario.camera.core.media.ImageItem;
import net.prisario.camera.common.utils.ThumbLoader;

/**
 * 图片滑动效果
 */
public class SlideView extends RelativeLayout {
	/**
	 * Seconds per slide, read by createAnimation when setData builds the animations and by
	 * getIndex on each call.
	 */
	public static int SLIDE_TIME = 3;
	private int max;
	private ArrayList<ImageItem> list;
	/**
	 * Position of the next item to load, not of the one showing; after any load it lies between 1
	 * and max.
	 */
	private int index;
	private ImageView mTopImage;
	private ImageView mDownImage;
	private Animation mTopAnim;
	private Animation mDownAnim;
	/**
	 * Set when either view's animation starts, so getIndex can tell how far the current slide has
	 * run.
	 */
	private long mAnimStartTime = 0;

	public SlideView(Context context) {
		super(context);
	}

	public SlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// 初始化控件，添加动画
	private void addView() {
		mTopImage = new ImageView(getContext());
		mDownImage = new ImageView(getContext());
		mTopImage.setLayoutParams(new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, android.widget.RelativeLayout.LayoutParams.MATCH_PARENT));
		mTopImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mDownImage.setLayoutParams(new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, android.widget.RelativeLayout.LayoutParams.MATCH_PARENT));
		mDownImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mTopImage.setBackgroundColor(Color.BLACK);
		mDownImage.setBackgroundColor(Color.BLACK);
		// The top view gets the first image now; the down view is filled when the top animation
		// starts.
		setNextImageBitmap(mTopImage);
		addView(mDownImage);
		addView(mTopImage);
		mTopAnim = createAnimation();
		// Each listener hands off to the other view, so the two animations chain into an endless
		// loop.
		mTopAnim.setAnimationListener(new SimpleAnimationListener() {
			public void onAnimationEnd(Animation animation) {
				mDownImage.bringToFront();
				mDownImage.clearAnimation();
				mDownImage.startAnimation(mDownAnim);
			}

			public void onAnimationStart(Animation animation) {
				mAnimStartTime = System.currentTimeMillis();
				setNextImageBitmap(mDownImage);
			}
		});

		mDownAnim = createAnimation();
		mDownAnim.setAnimationListener(new SimpleAnimationListener() {
			public void onAnimationEnd(Animation animation) {
				mTopImage.bringToFront();
				mTopImage.clearAnimation();
				mTopImage.startAnimation(mTopAnim);
			}

			public void onAnimationStart(Animation animation) {
				mAnimStartTime = System.currentTimeMillis();
				setNextImageBitmap(mTopImage);
			}
		});
	}

	private Animation createAnimation() {
		// For SLIDE_TIME 3 the fade starts at 1600 ms and lasts 2000 ms; for 6 it starts at 4000
		// ms and ends with the zoom at 6000 ms.
		long totalTime = SLIDE_TIME * 1000;
		long alphaOffset;
		long alphaTime;
		if (SLIDE_TIME >= 5) {
			alphaOffset = (SLIDE_TIME - 2) * 1000;
			alphaTime = 2000;
		} else {
			alphaOffset = (totalTime / 2 + 100);
			alphaTime = (totalTime / 2 + 500);
		}
		AnimationSet animSet = new AnimationSet(true);
		ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1.5f, 1f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(totalTime);
		scaleAnimation.setFillAfter(true);

		AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.0f);
		alphaAnimation.setStartOffset(alphaOffset);
		alphaAnimation.setDuration(alphaTime);
		alphaAnimation.setFillAfter(true);
		animSet.addAnimation(scaleAnimation);
		animSet.addAnimation(alphaAnimation);
		return animSet;
	}

	private void setNextImageBitmap(ImageView imageView) {
		// Wraps to the first item after the last, and also resets a start index of max or more; an
		// empty list makes list.get throw IndexOutOfBoundsException.
		if (index >= max) {
			index = 0;
		}
		ThumbLoader.loadImage(getContext(), imageView, list.get(index));
		index++;
	}

	/**
	 * Estimates which item is on screen. The start listener has already loaded the next item, so
	 * the visible one is index-2, or index-1 once the fade is far enough along; with SLIDE_TIME 3
	 * the cutoff is 2000 ms. As index is at least 1, idx is never below -1, and the wrap to max-1
	 * gives the item before item 0.
	 */
	public int getIndex() {
		long curTime = System.currentTimeMillis() - mAnimStartTime;
		int alphaOffset;
		if (SLIDE_TIME >= 5) {
			alphaOffset = (SLIDE_TIME - 2) * 1000;
		} else {
			alphaOffset = (SLIDE_TIME * 1000 / 2);
		}
		alphaOffset = alphaOffset + 500;
		int idx = index;
		if (curTime > alphaOffset) {
			idx -= 1;
		} else {
			idx -= 2;
		}
		if (idx < 0) {
			idx = max - 1;
		}
		return idx;
	}

	public void setData(ArrayList<ImageItem> mediaList, int index) {
		this.list = mediaList;
		this.index = index;
		max = mediaList.size();
		// Each call adds two more ImageViews and builds new animations.
		addView();
	}

	public void startSlide() {
		// Clearing both first lets a restart begin cleanly from the top view.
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
