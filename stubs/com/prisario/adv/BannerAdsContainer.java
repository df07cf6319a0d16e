// Stand-in for the ad layer's banner view (the ad network is not rebuilt here): no banner loads, so
// the container stays empty and its size never changes.
package com.prisario.adv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.prisario.photoeditor.myview.EditFrameLayout;

public class BannerAdsContainer extends FrameLayout {

    public BannerAdsContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnViewSizeChangeListener(EditFrameLayout.OnViewSizeChangeListener listener) {
    }
}
