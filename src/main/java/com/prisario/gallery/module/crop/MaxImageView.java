package com.prisario.gallery.module.crop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

import com.prisario.photoeditor.utils.BackgroundExecutor;

import java.io.InputStream;

/**
 * Shows a picture filling the whole view (as the wallpaper will), lets the user move and zoom it,
 * and cuts out the part that is shown. The picture is read at most 2048 px on its longer side.
 */
public class MaxImageView extends AppCompatImageView {
    private static final int MAX_SIDE = 2048;
    private final Matrix matrix = new Matrix();
    private final GestureDetector dragDetector;
    private final ScaleGestureDetector scaleDetector;
    private Bitmap bitmap;

    public MaxImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        dragDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                matrix.postTranslate(-dx, -dy);
                keepCovered();
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                keepCovered();
                return true;
            }
        });
    }

    /** Reads the picture in the background, turned upright by {@code orientation} degrees. */
    public void setImageUri(final Activity activity, final Uri uri, final int orientation, final CropLoadListener listener) {
        BackgroundExecutor.getExecutor().execute(() -> {
            final Bitmap loaded = decode(activity, uri, orientation);
            activity.runOnUiThread(() -> {
                if (loaded == null) {
                    listener.onLoadFailed();
                    return;
                }
                bitmap = loaded;
                setImageBitmap(loaded);
                post(this::fitCover);
                listener.onLoadSuccess();
            });
        });
    }

    private static Bitmap decode(Context context, Uri uri, int orientation) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int side = Math.max(options.outWidth, options.outHeight);
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            while (side / options.inSampleSize > MAX_SIDE) options.inSampleSize *= 2;
            Bitmap decoded;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                decoded = BitmapFactory.decodeStream(in, null, options);
            }
            if (decoded == null || orientation % 360 == 0) return decoded;
            Matrix rotate = new Matrix();
            rotate.postRotate(orientation);
            return Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), rotate, true);
        } catch (Exception | OutOfMemoryError e) {
            return null;
        }
    }

    /** The smallest scale that covers the view, centred. */
    private void fitCover() {
        if (bitmap == null || getWidth() == 0) return;
        float scale = Math.max(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f, (getHeight() - bitmap.getHeight() * scale) / 2f);
        setImageMatrix(matrix);
    }

    /** Never lets the picture show a gap: at least covering scale, edges outside the view. */
    private void keepCovered() {
        RectF rect = shownRect();
        float cover = Math.max(getWidth() / rect.width(), getHeight() / rect.height());
        if (cover > 1f) {
            matrix.postScale(cover, cover, getWidth() / 2f, getHeight() / 2f);
            rect = shownRect();
        }
        float dx = rect.left > 0 ? -rect.left : (rect.right < getWidth() ? getWidth() - rect.right : 0);
        float dy = rect.top > 0 ? -rect.top : (rect.bottom < getHeight() ? getHeight() - rect.bottom : 0);
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    private RectF shownRect() {
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(rect);
        return rect;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) return false;
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) dragDetector.onTouchEvent(event);
        return true;
    }

    /** Cuts out the shown part of the picture in the background. */
    public void cropImage(final CropResultListener listener) {
        if (bitmap == null) {
            listener.onCropFailed();
            return;
        }
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        final RectF visible = new RectF(0, 0, getWidth(), getHeight());
        inverse.mapRect(visible);
        final Activity activity = (Activity) getContext();
        BackgroundExecutor.getExecutor().execute(() -> {
            Bitmap cropped = null;
            try {
                int left = Math.max(0, Math.round(visible.left));
                int top = Math.max(0, Math.round(visible.top));
                int width = Math.min(bitmap.getWidth() - left, Math.round(visible.width()));
                int height = Math.min(bitmap.getHeight() - top, Math.round(visible.height()));
                cropped = Bitmap.createBitmap(bitmap, left, top, width, height);
            } catch (RuntimeException | OutOfMemoryError ignored) {
            }
            final Bitmap result = cropped;
            activity.runOnUiThread(() -> {
                if (result == null) {
                    listener.onCropFailed();
                } else {
                    listener.onCropped(result);
                }
            });
        });
    }
}
