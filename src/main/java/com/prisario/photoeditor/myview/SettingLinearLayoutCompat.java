/*
 * LinearLayoutCompat that always draws its own horizontal dividers. There is one before each
 * visible child without a tag, plus optional beginning and end dividers according to the
 * showDividers flags. Each divider is inset on the left by the divider padding and on the right by
 * a separate styled padding, and onDraw draws them with the current divider drawable.
 */
package com.prisario.photoeditor.myview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.LinearLayoutCompat;

import styleable.StyleableAttrs;

public class SettingLinearLayoutCompat extends LinearLayoutCompat {
    private final int dividerPaddingRight;
    private Drawable dividerDrawable;

    public SettingLinearLayoutCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.SettingLinearLayoutCompat);
        // Index 0 of the styleable holds the right inset, which defaults to the ordinary divider
        // padding.
        dividerPaddingRight = a.getDimensionPixelSize(0, getDividerPadding());
        a.recycle();
        // Refreshed in onDraw, so a drawable set later is used by the drawing below.
        dividerDrawable = getDividerDrawable();
    }

    void drawDividersVertical(Canvas canvas) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);

            if (child != null && child.getVisibility() != GONE) {
                if (hasDividerBeforeChildAt(i)) {
                    final ViewGroup.MarginLayoutParams lp =
                            (LayoutParams) child.getLayoutParams();
                    // The divider ends at the outer edge of the child's top margin; e.g. child top
                    // 120, margin 8 and a 2px divider give bounds 110 to 112.
                    final int top = child.getTop() - lp.topMargin;
                    drawHorizontalDivider(canvas,
                            top - dividerDrawable.getIntrinsicHeight());
                }
            }
        }

        if (hasDividerBeforeChildAt(count)) {
            final View child = getChildAt(count - 1);
            final int bottom;
            // With no children, the end divider sits just above the bottom padding.
            if (child == null) {
                bottom = getHeight() - getPaddingBottom() - dividerDrawable.getIntrinsicHeight();
            } else {
                final ViewGroup.MarginLayoutParams lp =
                        (LayoutParams) child.getLayoutParams();
                bottom = child.getBottom() + lp.bottomMargin;
            }
            drawHorizontalDivider(canvas, bottom);
        }
    }

    void drawHorizontalDivider(Canvas canvas, int top) {
        // Left inset is paddingLeft + dividerPadding and right inset is paddingRight +
        // dividerPaddingRight; e.g. width 1080, no padding, 48 and 16 give 48 to 1064.
        dividerDrawable.setBounds(getPaddingLeft() + getDividerPadding(), top,
                getWidth() - getPaddingRight() - dividerPaddingRight,
                top + dividerDrawable.getIntrinsicHeight());
        dividerDrawable.draw(canvas);
    }

    @Override
    protected boolean hasDividerBeforeChildAt(int childIndex) {
        if (childIndex == 0) {
            return (getShowDividers() & SHOW_DIVIDER_BEGINNING) != 0;
        } else if (childIndex == getChildCount()) {
            return (getShowDividers() & SHOW_DIVIDER_END) != 0;
        } else if ((getShowDividers() & SHOW_DIVIDER_MIDDLE) != 0) {
            // 子视图带 tag 时不画分割线
            View child = getChildAt(childIndex);
            if (child != null) {
                // GONE children never get a middle divider.
                return child.getVisibility() != GONE && child.getTag() == null;
            }
            return false;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without a divider drawable nothing is drawn at all.
        if (getDividerDrawable() == null) {
            return;
        }
        dividerDrawable = getDividerDrawable();

        drawDividersVertical(canvas);
    }
}
