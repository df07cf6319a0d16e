/*
 * Lifts the filter panel above the camera buttons by setting its bottom margin to the camera
 * button layout's height plus 24dp; FilterUI posts it so that the height has been measured by the
 * time it runs.
 */
package com.prisario.camerapro.module;

import android.widget.FrameLayout;

import com.lb.library.DensityUtils;

class LayoutMarginRunnable implements Runnable {
    final FilterUI filterUI;

    LayoutMarginRunnable(FilterUI filterUI) {
        this.filterUI = filterUI;
    }

    public void run() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) filterUI.mFilterRootLayout.getLayoutParams();
        layoutParams.bottomMargin = filterUI.mCameraBtnLayout.getHeight() + DensityUtils.dp2px(filterUI.mActivity, 24.0f);
        filterUI.mFilterRootLayout.setLayoutParams(layoutParams);
    }
}
