/*
 * Places the AE/AF lock label relative to the freshly laid-out preview and makes it opaque,
 * reading the preview and top offset through the ShotPreviewTask's ShotCallback.
 */
package com.prisario.camerapro.module.video;

import android.widget.FrameLayout;

import com.lb.library.DensityUtils;

class AeAfLockLayoutTask implements Runnable {
    final ShotPreviewTask vt1;

    AeAfLockLayoutTask(ShotPreviewTask task) {
        this.vt1 = task;
    }

    @Override
    public void run() {
        int top = this.vt1.uio2.uio.previewLayout.getTop();
        FrameLayout.LayoutParams aeAfLockTextLayoutParams = (FrameLayout.LayoutParams) this.vt1.uio2.uio.mAeAfLockText.getLayoutParams();
        // The label sits 12dp below the preview top only when that top lies between the offset and
        // 1.5 label heights past it; e.g. offset 60 and label 40px: top 100 qualifies, while top
        // 200 or 30 falls back to offset plus 6dp.
        if (top >= this.vt1.uio2.orientationId && !((float) top > (float) this.vt1.uio2.orientationId + this.vt1.uio2.uio.mAeAfLockText.getHeight() * 1.5F)) {
            aeAfLockTextLayoutParams.topMargin = top + DensityUtils.dp2px(this.vt1.uio2.uio.mActivity, 12.0F);
        } else {
            aeAfLockTextLayoutParams.topMargin = this.vt1.uio2.orientationId + DensityUtils.dp2px(this.vt1.uio2.uio.mActivity, 6.0F);
        }

        this.vt1.uio2.uio.mAeAfLockText.setLayoutParams(aeAfLockTextLayoutParams);
        this.vt1.uio2.uio.mAeAfLockText.setAlpha(1.0F);
    }
}
