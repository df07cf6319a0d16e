// Stand-in for the ad layer's native ad view (the ad network is not rebuilt here): show() finds no
// ad, so the container keeps no child and callers keep it hidden.
package com.prisario.adv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAdsContainer extends FrameLayout {

    public NativeAdsContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
    }

    public void release() {
        removeAllViews();
    }
}
