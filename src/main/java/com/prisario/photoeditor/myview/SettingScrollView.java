/*
 * Records the vertical offset from each scroll change so callers can read the current top
 * position; it reads 0 until the first scroll.
 */
package com.prisario.photoeditor.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class SettingScrollView extends ScrollView {

    private  int scrollTopPosition = 0;

    public SettingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getScrollTopPosition() {
        return this.scrollTopPosition;
    }



    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        scrollTopPosition = t;
    }
}
