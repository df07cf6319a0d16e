/*
 * Vertical LinearLayoutCompat that draws its own dividers. A middle divider is drawn above a child
 * only when that child is not gone and has no tag, and the end divider lies under the last child's
 * bottom margin. While attached, the layout listens to ThemeManager and tints the divider with the
 * theme's overlay colour using the ADD blend mode. The divider drawable is re-read before each
 * draw and on each theme change.
 */
package com.prisario.camerapro.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;

import skin.ThemeBase;
import skin.ThemeChangeListener;
import skin.ThemeManager;

import theme.ThemeStyle;

import styleable.StyleableAttrs;

/**
 * Draws its own horizontal dividers with a separate end padding and skips children that carry a tag.
 */
public class MyLinearLayoutCompat extends LinearLayoutCompat implements ThemeChangeListener {
    private final int dividerPaddingRight;
    private Drawable dividerDrawable;

    public MyLinearLayoutCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.MY_LINEAR_LAYOUT_COMPAT);
        // Without the attribute, the end-side inset falls back to the divider padding, so both
        // sides match.
        dividerPaddingRight = typedArray.getDimensionPixelSize(0, getDividerPadding());
        typedArray.recycle();
        // Refreshed in onDraw and onThemeChanged, so a drawable set later is drawn, and tinted from
        // the next attach or theme change.
        dividerDrawable = getDividerDrawable();
    }

    /**
     * Called from onDraw for every child index, then once for the end position; getChildCount is
     * the index that means "after the last child".
     */
    void drawDividersVertical(Canvas canvas) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);

            if (child != null && child.getVisibility() != GONE) {
                if (hasDividerBeforeChildAt(i)) {
                    final LayoutParams lp = (LayoutParams) child.getLayoutParams();
                    // The divider sits directly above the child's top margin, using its intrinsic
                    // height.
                    final int top = child.getTop() - lp.topMargin - dividerDrawable.getIntrinsicHeight();
                    drawHorizontalDivider(canvas, top);
                }
            }
        }

        if (hasDividerBeforeChildAt(count)) {
            final View child = getChildAt(count - 1);
            int bottom = 0;
            // This branch is taken only when there are no children, in which case the end divider
            // rests on the bottom padding.
            if (child == null) {
                bottom = getHeight() - getPaddingBottom() - dividerDrawable.getIntrinsicHeight();
            } else {
                final LayoutParams lp = (LayoutParams) child.getLayoutParams();
                bottom = child.getBottom() + lp.bottomMargin;
            }
            drawHorizontalDivider(canvas, bottom);
        }
    }

    /**
     * Example with no view padding, a width of 400, divider padding 16 and dividerPaddingRight 32:
     * left-to-right gives bounds from 16 to 368, and right-to-left gives bounds from 32 to 400, so
     * only the end-side inset is applied there.
     */
    void drawHorizontalDivider(Canvas canvas, int top) {
        if (getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            dividerDrawable.setBounds(getPaddingStart() + dividerPaddingRight, top,
                    getWidth() - getPaddingEnd(),
                    top + dividerDrawable.getIntrinsicHeight());
        } else {
            dividerDrawable.setBounds(getPaddingStart() + getDividerPadding(), top,
                    getWidth() - getPaddingEnd() - dividerPaddingRight,
                    top + dividerDrawable.getIntrinsicHeight());
        }
        dividerDrawable.draw(canvas);
    }

    @Override
    protected boolean hasDividerBeforeChildAt(int childIndex) {
        if (childIndex == 0) {
            return (getShowDividers() & SHOW_DIVIDER_BEGINNING) != 0;
        } else if (childIndex == getChildCount()) {
            return (getShowDividers() & SHOW_DIVIDER_END) != 0;
        } else if ((getShowDividers() & SHOW_DIVIDER_MIDDLE) != 0) {
            boolean hasVisibleViewBefore = false;
            View child = getChildAt(childIndex);
            if (child != null) {
                // Only the child's own state counts, not whether any earlier child is visible;
                // giving a child any tag removes the divider above it.
                hasVisibleViewBefore = child.getVisibility() != GONE && child.getTag() == null;
            }
            return hasVisibleViewBefore;
        }
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        ThemeManager.getInstance().addThemeListener(this);
        // Tints at once on attach, so the divider matches the current theme without waiting for a
        // change.
        onThemeChanged(ThemeManager.getInstance().getTheme());
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters so the theme manager stops calling back into a detached view.
        ThemeManager.getInstance().removeThemeListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Returns before the base onDraw, so with no divider nothing is drawn here.
        if (getDividerDrawable() == null) {
            return;
        }
        dividerDrawable = getDividerDrawable();
        drawDividersVertical(canvas);
    }

    @Override
    public void onThemeChanged(ThemeBase theme) {
        dividerDrawable = getDividerDrawable();
        if (dividerDrawable == null) {
            return;
        }
        // The theme must be a ThemeStyle for this cast to succeed.
        int color = ((ThemeStyle) theme).getOverlayColor();
        // ADD sums the overlay colour with the divider's own pixels, which lightens it.
        dividerDrawable.setColorFilter(color, PorterDuff.Mode.ADD);
        invalidate();
    }
}
