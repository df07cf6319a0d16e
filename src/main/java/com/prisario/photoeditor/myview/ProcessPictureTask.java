/*
 * Saves a captured JPEG on a background thread and then registers it with the gallery. The EXIF
 * data is read first so the orientation and tags stay with the saved file. If the view's live
 * filter differs from the "none" filter, a reduced decode is filtered and saved as a bitmap;
 * otherwise the original bytes are saved. Gallery listeners are then told through an EventBus
 * event.
 */
package com.prisario.photoeditor.myview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.greenrobot.eventbus.EventBus;
import app.gallery.event.ImageDataChangeEvent;
import filter.GpuFilter;
import core.app.editor.camera.gl.render.FilterRenderer;
import app.effect.FilterManager;

import app.camera.ExifHelper;
import com.prisario.photoeditor.utils.ImageSaver;
import exif.ExifData;

/**
 * 保存拍摄的图片，必要时先应用当前滤镜
 */
class ProcessPictureTask implements Runnable {
    final CameraPictureCallback pictureCallback;
    final byte[] data;
    final GpuFilter filter;
    final BitmapFactory.Options options;

    ProcessPictureTask(CameraPictureCallback pictureCallback, byte[] data, GpuFilter filter, BitmapFactory.Options options) {
        this.pictureCallback = pictureCallback;
        this.data = data;
        this.filter = filter;
        this.options = options;
    }

    @Override
    public void run() {
        // EXIF is read from the original bytes before any decode, because the filtered bitmap
        // carries no metadata.
        ExifData exifData = ExifHelper.parseExif(data);
        int orientation = ExifHelper.getExifOrientation(exifData);
        String savePath;
        if (pictureCallback.cameraView.mFilter != null && pictureCallback.cameraView.mFilter != filter) {
            int w = Math.max(pictureCallback.cameraView.cameraSize.width, pictureCallback.cameraView.cameraSize.height);
            // The decode is reduced so the longer side fits the GL texture limit. Example: 4000
            // against 2048 gives ceil(1.95) = 2.
            options.inSampleSize = (int) Math.ceil(w / (float) pictureCallback.cameraView.maxTextureSize);
            FilterRenderer filterRenderer = new FilterRenderer(pictureCallback.cameraView.mActivity);
            filterRenderer.setFilter(FilterManager.createFilter(pictureCallback.cameraView.mFilter, pictureCallback.cameraView.mContext));
            filterRenderer.setImage(BitmapFactory.decodeByteArray(data, 0, data.length, options));
            Bitmap bitmap = filterRenderer.render(false);
            savePath = ImageSaver.saveBitmap(bitmap, exifData, pictureCallback.cameraView.isFrontCamera, orientation, pictureCallback.cameraView.getContext());
        } else {
            // Without an extra filter, the original JPEG bytes go to the saver together with the
            // shared options.
            savePath = ImageSaver.saveData(data, exifData, pictureCallback.cameraView.isFrontCamera, orientation, pictureCallback.cameraView.getContext(), options);
        }
        // The gallery entry uses cameraSize, not the size of the bitmap actually saved.
        ImageSaver.addImageToGallery(pictureCallback.cameraView.getContext(), savePath, pictureCallback.cameraView.cameraSize.width, pictureCallback.cameraView.cameraSize.height);
        EventBus.getDefault().post(ImageDataChangeEvent.create(0));
    }
}
