/*
 * A LinearLayoutCompat that decides divider placement itself. Beginning and end dividers follow
 * their flags, and a middle divider before a child is drawn only when a child in the scanned
 * earlier range is not GONE, so hidden children do not leave stray dividers.
 */
package com.prisario.photoeditor.myview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.LinearLayoutCompat;

public class MyLinearLayoutCompat extends LinearLayoutCompat {

    public MyLinearLayoutCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean hasDividerBeforeChildAt(int index) {
        final int showDividers = getShowDividers();

        if (index == 0) {
            return (showDividers & SHOW_DIVIDER_BEGINNING) != 0;
        } else if (index == getChildCount()) {
            return (showDividers & SHOW_DIVIDER_END) != 0;
        } else if ((showDividers & SHOW_DIVIDER_MIDDLE) == 0) {
            return false;
        } else {
            boolean hasVisibleViewBefore = false;
            for (int i = index - 1; i > 1; i--) {
                if (getChildAt(i).getVisibility() != GONE) {
                    hasVisibleViewBefore = true;
                    break;
                }
            }
            return hasVisibleViewBefore;
        }
    }
}
