/*
 * Swiping is gated by one flag that both touch hooks check; pages can still change through
 * setCurrentItem.
 */
package com.prisario.photoeditor.gallery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be switched off (e.g. while items are being selected).
 */
public class MyViewPager extends ViewPager {

    private boolean mScrollable = true;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollble(boolean scrollable) {
        mScrollable = scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Not intercepting lets the child views receive the touches while swiping is off.
        return mScrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false also drops the pager's own drag handling.
        return mScrollable && super.onTouchEvent(ev);
    }
}
