/*
 * Runs a crop off the main thread, from either an in-memory bitmap or a source URI, then resizes
 * the crop and either hands the bitmap back or writes it to an output URI. The two constructors
 * pick the source: one sets bitmap and the other sets sourceUri, and doInBackground branches on
 * which is non-null. The outcome, including any exception, travels in a CropResult to
 * onPostExecute. If the task was not cancelled and the crop view is still alive, onPostExecute
 * passes the result to the view; otherwise it recycles any bitmap in the result.
 */
package com.prisario.photoeditor.utils.tasks;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.prisario.photoeditor.myview.crop.CropImageView;
import com.prisario.photoeditor.utils.BitmapSaver;

import java.lang.ref.WeakReference;

public class CropTask extends AsyncTask<Void, Void, CropTask.CropResult> {
    /**
     * Only the application context is held, because the task may outlive the view's activity.
     */
    private final Application appContext;
    /**
     * Weak so a running task does not keep the view, and through it the activity, alive; it may be
     * cleared by the time the result arrives.
     */
    private final WeakReference<CropImageView> viewRef;
    private final Bitmap bitmap;
    private final Uri sourceUri;
    private final float[] cropPoints;
    private final int offsetX;
    private final int offsetY;
    private final int rotation;
    private final int reqWidth;
    private final int reqHeight;
    private final boolean fixAspect;
    private final boolean keepAlpha;
    private final boolean flipped;
    private final int scaleMode;
    private final int maxBitmapSize;
    private final CropImageView.ResizeOption cropOptions;
    private final Uri outputUri;
    private final Bitmap.CompressFormat outputFormat;
    private final int outputQuality;

    public CropTask(CropImageView view, Bitmap bitmap, float[] cropPoints, int rotation,
                    boolean flipped, int scaleMode, int maxBitmapSize, int reqWidth, int reqHeight,
                    boolean fixAspect, boolean keepAlpha, CropImageView.ResizeOption cropOptions, Uri outputUri,
                    Bitmap.CompressFormat outputFormat, int outputQuality) {
        viewRef = new WeakReference<>(view);
        appContext = (Application) view.getContext().getApplicationContext();
        this.bitmap = bitmap;
        this.cropPoints = cropPoints;
        // The bitmap constructor never reads from a URI and applies no offset, so sourceUri,
        // offsetX and offsetY are fixed here.
        this.sourceUri = null;
        this.rotation = rotation;
        this.flipped = flipped;
        this.scaleMode = scaleMode;
        this.maxBitmapSize = maxBitmapSize;
        this.reqWidth = reqWidth;
        this.reqHeight = reqHeight;
        this.fixAspect = fixAspect;
        this.keepAlpha = keepAlpha;
        this.cropOptions = cropOptions;
        this.outputUri = outputUri;
        this.outputFormat = outputFormat;
        this.outputQuality = outputQuality;
        this.offsetX = 0;
        this.offsetY = 0;
    }

    public CropTask(CropImageView view, Uri uri, float[] cropPoints, int orgRotation, int offsetX,
                    int offsetY, boolean flipped, int scaleMode, int maxBitmapSize, int reqWidth,
                    int reqHeight, boolean fixAspect, boolean keepAlpha, CropImageView.ResizeOption cropOptions,
                    Uri outputUri, Bitmap.CompressFormat outputFormat, int outputQuality) {
        viewRef = new WeakReference<>(view);
        appContext = (Application) view.getContext().getApplicationContext();
        this.sourceUri = uri;
        this.cropPoints = cropPoints;
        this.rotation = orgRotation;
        this.flipped = flipped;
        this.scaleMode = scaleMode;
        this.maxBitmapSize = maxBitmapSize;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.reqWidth = reqWidth;
        this.reqHeight = reqHeight;
        this.fixAspect = fixAspect;
        this.keepAlpha = keepAlpha;
        this.cropOptions = cropOptions;
        this.outputUri = outputUri;
        this.outputFormat = outputFormat;
        this.outputQuality = outputQuality;
        // Leaving bitmap null makes doInBackground take the URI branch, the only path that uses
        // offsetX and offsetY.
        this.bitmap = null;
    }

    @Override
    protected CropResult doInBackground(Void... unused) {
        try {
            // A task cancelled before it starts returns null, and onPostExecute ignores a null
            // result.
            if (!isCancelled()) {
                BitmapSaver.ImageDecodeResult decodeResult;
                if (sourceUri != null) {
                    decodeResult = BitmapSaver.cropBitmapFromUri(appContext, sourceUri, cropPoints, rotation,
                            offsetX, offsetY, flipped, scaleMode, maxBitmapSize, reqWidth, reqHeight, fixAspect,
                            keepAlpha);
                } else if (bitmap != null) {
                    decodeResult = BitmapSaver.cropBitmap(bitmap, cropPoints, rotation, flipped, scaleMode,
                            maxBitmapSize, fixAspect, keepAlpha);
                } else {
                    // With neither source set, an empty bitmap result with 1 as its second value
                    // is returned rather than an error.
                    return new CropResult((Bitmap) null, 1);
                }
                // Both branches feed the same resize step, using the requested size and resize
                // option.
                Bitmap bitmap = BitmapSaver.resizeBitmap(decodeResult.bitmap, reqWidth, reqHeight,
                        cropOptions);
                // Without an output URI the caller receives the bitmap itself and takes over its
                // ownership.
                if (outputUri == null) {
                    return new CropResult(bitmap, decodeResult.sampleSize);
                }
                // With an output URI the bitmap is only intermediate: it is written, recycled
                // here, and the result carries the URI instead.
                BitmapSaver.writeBitmapToUri(appContext, bitmap, outputUri, outputFormat, outputQuality);
                if (bitmap != null) {
                    bitmap.recycle();
                }
                return new CropResult(outputUri, decodeResult.sampleSize);
            }
            return null;
        } catch (Exception exception) {
            // Any failure in decoding, cropping, resizing or writing is reported through the
            // result rather than thrown; bitmap and uri stay null.
            return new CropResult(exception, outputUri != null);
        }
    }

    @Override
    protected void onPostExecute(CropResult result) {
        if (result != null) {
            // Becomes true only when the view takes the result; from then on the view decides what
            // happens to any bitmap in it.
            boolean completed = false;
            if (!isCancelled()) {
                // access the crop view only if the cropping operation was not canceled
                CropImageView imageView = viewRef.get();
                if (imageView != null) {
                    completed = true;
                    imageView.onImageCroppingAsyncComplete(result);
                }
            }

            // if we are not using the crop view to deliver results, make sure we
            // cleanup
            if (!completed && result.bitmap != null) {
                result.bitmap.recycle();
            }
        }
    }


    /**
     * Holds one of three outcomes: a bitmap, a written URI, or an exception; in each case the
     * other two of these fields stay null.
     */
    public static final class CropResult {
        public final Bitmap bitmap;
        public final Uri uri;
        public final Exception exception;
        public final int exifRotation;

        CropResult(Bitmap bitmap, int exifRotation) {
            this.bitmap = bitmap;
            this.uri = null;
            this.exception = null;
            this.exifRotation = exifRotation;
        }

        CropResult(Uri uri, int exifRotation) {
            this.bitmap = null;
            this.uri = uri;
            this.exception = null;
            this.exifRotation = exifRotation;
        }

        CropResult(Exception exception, boolean uriRequested) {
            this.bitmap = null;
            this.uri = null;
            this.exception = exception;
            // Error results always report 1 in exifRotation.
            this.exifRotation = 1;
        }
    }
}
