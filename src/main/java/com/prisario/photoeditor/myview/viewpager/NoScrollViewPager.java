/*
 * ViewPager whose swipe paging can be switched off and whose programmatic page changes can be made
 * instant. When scrollable is false, both touch hooks return false without calling the superclass,
 * so swipes are neither intercepted nor consumed. setCurrentItem(int) always passes the animation
 * flag on to the two-argument form.
 */
package com.prisario.photoeditor.myview.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * @ClassName NoScrollViewPager
 * @Description 禁止ViewPager滑动
 */

public class NoScrollViewPager extends ViewPager {
    /**
     * Both flags start true, which gives normal ViewPager behaviour until they are changed.
     */
    private boolean scrollable = true;
    private boolean animation = true;

    public NoScrollViewPager(@NonNull Context context) {
        super(context);
    }

    public NoScrollViewPager(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isAnimation() {
        return animation;
    }

    public boolean isScrollable() {
        return scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull MotionEvent ev) {
        if (scrollable) {
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        if (scrollable) {
            return super.onTouchEvent(event);
        }
        return false;
    }

    public void setAnimation(boolean animation) {
        this.animation = animation;
    }

    @Override
    public void setCurrentItem(int item) {
        // After setAnimation(false), setCurrentItem(3) jumps straight to page 3 with no scroll
        // animation.
        super.setCurrentItem(item, animation);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

}
