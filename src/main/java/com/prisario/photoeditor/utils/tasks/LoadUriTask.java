/*
 * Decodes an image from a URI in the background, downsampled toward a target size derived from the
 * screen, then rotates it according to its EXIF data. The resulting LoadResult, carrying the
 * bitmap, sample size and rotation or an exception, is handed to the crop view on the main thread;
 * if the view is gone or the task was cancelled, the bitmap is recycled instead.
 */
package com.prisario.photoeditor.utils.tasks;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.DisplayMetrics;

import com.prisario.photoeditor.myview.crop.CropImageView;
import com.prisario.photoeditor.utils.BitmapSaver;

import java.lang.ref.WeakReference;

public class LoadUriTask extends AsyncTask<Void, Void, LoadUriTask.LoadResult> {
    private final Application appContext;
    private final WeakReference<CropImageView> viewRef;
    private final Uri uri;
    private final int reqWidth;
    private final int reqHeight;

    public LoadUriTask(CropImageView view, Uri uri) {
        this.uri = uri;
        viewRef = new WeakReference<>(view);
        appContext = (Application) view.getContext().getApplicationContext();
        DisplayMetrics displayMetrics = view.getResources().getDisplayMetrics();
        // When density exceeds 1 the target is the screen size in density-independent units:
        // 1080x1920 pixels at density 3 gives 360x640; at density 1 or below the pixel size is
        // used as is.
        double scale = (displayMetrics.density > 1) ? 1 / displayMetrics.density : 1.0;
        reqWidth = (int)(scale * displayMetrics.widthPixels);
        reqHeight = (int)(scale * displayMetrics.heightPixels);
    }

    @Override
    protected LoadResult doInBackground(Void... unused) {
        try {
            if (!isCancelled()) {
                BitmapSaver.ImageDecodeResult decodeResult = BitmapSaver.decodeSampledBitmap(appContext, uri, reqWidth, reqHeight);
                // Checked again after the decode, which can be slow, so a task cancelled meanwhile
                // skips the EXIF rotation and returns null.
                if (!isCancelled()) {
                    BitmapSaver.ImageLoadResult loadResult = BitmapSaver.rotateBitmapByExif(decodeResult.bitmap, appContext, uri);
                    return new LoadResult(uri, loadResult.bitmap, decodeResult.sampleSize, loadResult.rotation);
                }
            }
            return null;
        } catch (Exception exception) {
            // Failures keep the URI so the receiver can tell which load failed; sampleSize and
            // rotation are set to 0.
            return new LoadResult(uri, exception);
        }
    }

    public Uri getUri() {
        return uri;
    }

    @Override
    protected void onPostExecute(LoadResult result) {
        // Stays false when the task was cancelled or the view has been collected, which leads to
        // the recycle below.
        boolean completed = false;
        if (result != null) {
            if (!isCancelled()) {
                // access the crop view only if the loading task was not canceled
                CropImageView imageView = viewRef.get();
                if (imageView != null) {
                    completed = true;
                    imageView.onSetImageUriAsyncComplete(result);
                }
            }

            // if we are not using the crop view to deliver results, make sure we
            // cleanup
            if (!completed && result.bitmap != null) {
                result.bitmap.recycle();
            }
        }
    }


    public static final class LoadResult {
        public final Uri uri;
        public final Bitmap bitmap;
        public final int sampleSize;
        public final int rotation;
        public final Exception exception;

        LoadResult(Uri uri, Bitmap bitmap, int sampleSize, int rotation) {
            this.uri = uri;
            this.bitmap = bitmap;
            this.sampleSize = sampleSize;
            this.rotation = rotation;
            this.exception = null;
        }

        LoadResult(Uri uri, Exception exception) {
            this.uri = uri;
            this.bitmap = null;
            this.sampleSize = 0;
            this.rotation = 0;
            this.exception = exception;
        }

    }

}
