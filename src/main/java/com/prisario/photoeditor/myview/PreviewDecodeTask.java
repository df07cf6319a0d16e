/*
 * Builds a review image from the captured JPEG on a background thread, then hands it to
 * PreviewShowTask on the UI thread. It decodes a copy reduced toward screen width. If the view's
 * live filter differs from the "none" filter, it decodes again and renders that filter over the
 * copy; otherwise it copies the plain decode. The unfiltered decode is kept alongside as the
 * original.
 */
package com.prisario.photoeditor.myview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import filter.GpuFilter;
import core.app.editor.camera.gl.render.FilterRenderer;
import app.effect.FilterManager;

import com.prisario.photoeditor.app.App;

/**
 * 使用当前滤镜创建预览
 */
class PreviewDecodeTask implements Runnable {

    final CameraPictureCallback pictureCallback;
    final BitmapFactory.Options options;
    final byte[] data;
    final GpuFilter filter;

    PreviewDecodeTask(CameraPictureCallback pictureCallback, BitmapFactory.Options options, byte[] data, GpuFilter filter) {
        this.pictureCallback = pictureCallback;
        this.options = options;
        this.data = data;
        this.filter = filter;
    }

    @Override
    public void run() {
        int w = Math.min(pictureCallback.cameraView.cameraSize.width, pictureCallback.cameraView.cameraSize.height);
        // The shorter picture side is matched to the screen width. Example: 4000x3000 on a
        // 1080-wide screen gives ceil(3000/1080) = 3.
        options.inSampleSize = (int) Math.ceil(w / (float) App.screenWidth);
        Bitmap originalBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        Bitmap preview;
        // The filter is compared by reference to the "none" filter passed in; only a different
        // active filter is rendered.
        if (pictureCallback.cameraView.mFilter != null && pictureCallback.cameraView.mFilter != filter) {
            FilterRenderer filterRenderer = new FilterRenderer(pictureCallback.cameraView.mActivity);
            filterRenderer.setFilter(FilterManager.createFilter(pictureCallback.cameraView.mFilter, pictureCallback.cameraView.mContext));
            // The bytes are decoded a second time so the filter renders over its own bitmap while
            // originalBitmap stays unfiltered.
            filterRenderer.setImage(BitmapFactory.decodeByteArray(data, 0, data.length, options));
            preview = filterRenderer.render(false);
        } else {
            preview = Bitmap.createBitmap(originalBitmap);
        }
        pictureCallback.cameraView.mActivity.runOnUiThread(new PreviewShowTask(this, preview, originalBitmap));
    }
}
