/*
 * setViewPager builds one text tab per adapter page and registers the strip as a page listener.
 * Scroll callbacks store a position and offset that onDraw turns into the indicator's place, and
 * page selection recolours the titles. Adapter changes made after setViewPager are not picked up
 * until it is called again.
 */
package com.prisario.photoeditor.gallery.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of equal-width tab titles for a ViewPager, taken from the adapter's page titles, with an
 * indicator line under the current tab that follows the pager while it scrolls.
 */
public class PagerSlidingTabStrip extends LinearLayout implements ViewPager.OnPageChangeListener {

    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mIndicatorHeight;
    private ViewPager mPager;
    /**
     * By default the current tab is opaque white and the others are translucent white.
     */
    private int mSelectedColor = 0xFFFFFFFF;
    private int mNormalColor = 0x99FFFFFF;
    private int mPosition;
    private float mOffset;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // LinearLayout skips onDraw by default, and the indicator needs it.
        setWillNotDraw(false);
        mIndicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        mIndicatorPaint.setColor(mSelectedColor);
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        // Each call adds another listener, so calling twice with the same pager registers the
        // strip twice.
        pager.addOnPageChangeListener(this);
        removeAllViews();
        int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(index);
                }
            });
            // Zero width with weight 1 makes all tabs the same width.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Places the indicator under the current page before any scroll event arrives.
        mPosition = pager.getCurrentItem();
        updateTabColors();
    }

    public void setTabTextColor(int selectedColor, int normalColor) {
        mSelectedColor = selectedColor;
        mNormalColor = normalColor;
        updateTabColors();
    }

    public void setIndicatorColor(int color) {
        mIndicatorPaint.setColor(color);
        invalidate();
    }

    private void updateTabColors() {
        // Before setViewPager, the first tab counts as selected.
        int current = mPager == null ? 0 : mPager.getCurrentItem();
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == current ? mSelectedColor : mNormalColor);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getChildCount() == 0) {
            return;
        }
        View tab = getChildAt(mPosition);
        // The offset is the share of the way to the next page. At position 1 with offset 0.5 the
        // line starts halfway across tab 1, and because the tabs are equal width it ends halfway
        // across tab 2.
        float left = tab.getLeft() + tab.getWidth() * mOffset;
        canvas.drawRect(left, getHeight() - mIndicatorHeight, left + tab.getWidth(), getHeight(), mIndicatorPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the page at the left edge, so the indicator slides between tabs while the
        // user drags.
        mPosition = position;
        mOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // Text colours switch only once a page is selected, not during the scroll.
        updateTabColors();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
