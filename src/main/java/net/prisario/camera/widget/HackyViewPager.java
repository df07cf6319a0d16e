/*
 * Gallery ViewPager that decides, during a drag on the first page, whether the parent may
 * intercept the touch. Its checks run in dispatchTouchEvent before normal dispatch, and they apply
 * only when the first page's image controller state reports c() of zero or more. It also swallows
 * two exceptions from ViewPager interception, and the noScroll flag turns off paging.
 */
package net.prisario.camera.widget;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import net.prisario.camera.adapter.GalleryAdapter;

public class HackyViewPager extends ViewPager {

	private boolean noScroll = false;
	private float xDistance, yDistance, xLast, yLast;
	private float xDown, mLeft;

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Any of these early returns skips the parent-interception logic and dispatches normally.
		if (getCurrentItem() != 0) {
			return super.dispatchTouchEvent(ev);
		}
		if (getAdapter().getCount() == 0) {
			return super.dispatchTouchEvent(ev);
		}
		if (((GalleryAdapter) getAdapter()).getImageView(getCurrentItem()).getController().getState().c() < 0) {
			return super.dispatchTouchEvent(ev);
		}
		// Claims the gesture by default. The MOVE handling below may give it back to the parent.
		getParent().requestDisallowInterceptTouchEvent(true);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xDistance = yDistance = 0f;
			xLast = ev.getX();
			yLast = ev.getY();
			xDown = ev.getX();
			mLeft = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			final float curX = ev.getX();
			final float curY = ev.getY();
			xDistance += Math.abs(curX - xLast);
			yDistance += Math.abs(curY - yLast);
			xLast = curX;
			yLast = curY;
			// A touch that starts within 100 px of the left edge always lets the parent take the
			// drag.
			if (mLeft < 100) {
				getParent().requestDisallowInterceptTouchEvent(false);
			} else {
				// A drag whose total vertical travel is greater than its horizontal travel goes to
				// the parent.
				if (xDistance < yDistance) {
					getParent().requestDisallowInterceptTouchEvent(false);
				} else {
					if (getCurrentItem() == 0) {
						// Leftward drags stay here and rightward drags go to the parent. For
						// example, a touch that goes down at x 300 and moves to x 250 is kept.
						if (curX < xDown) {
							getParent().requestDisallowInterceptTouchEvent(true);
						} else {
							getParent().requestDisallowInterceptTouchEvent(false);
						}
					} else if (getCurrentItem() == (getAdapter().getCount() - 1)) {
						if (curX > xDown) {
							getParent().requestDisallowInterceptTouchEvent(true);
						} else {
							getParent().requestDisallowInterceptTouchEvent(false);
						}
					} else {
						getParent().requestDisallowInterceptTouchEvent(true);
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (noScroll) {
			return false;
		} else {
			// If ViewPager interception throws either exception, the event is not intercepted
			// instead of crashing.
			try {
				return super.onInterceptTouchEvent(ev);
			} catch (IllegalArgumentException e) {
				return false;
			} catch (ArrayIndexOutOfBoundsException e) {
				return false;
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (noScroll) {
			return false;
		} else {
			return super.onTouchEvent(ev);
		}
	}

}
