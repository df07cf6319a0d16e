/*
 * Applies one puzzle photo's edits as a Glide bitmap transformation. transform runs the optional
 * GPU filter first, then one matrix that rotates and flips. The setters change the same fields
 * that getKey reads, so equals, hashCode and the disk cache key always reflect the current filter,
 * rotation and flips.
 */
package lib.puzzle.core.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import filter.GpuFilter;
import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * The edits of one puzzle photo, applied while Glide loads it: a GPU filter (none when null),
 * then a rotation and horizontal and vertical flips.
 */
public class ImageTransformation extends BitmapTransformation {
    private final Context mContext;
    private GpuFilter mFilter;
    private int mRotation;
    private boolean mFlipHorizontal;
    private boolean mFlipVertical;

    public ImageTransformation(Context context, GpuFilter filter) {
        mContext = context.getApplicationContext();
        mFilter = filter;
    }

    public void setFilter(GpuFilter filter) {
        mFilter = filter;
    }

    public void setRotation(int rotation) {
        mRotation = rotation;
    }

    public void setFlipHorizontal(boolean flip) {
        mFlipHorizontal = flip;
    }

    public void setFlipVertical(boolean flip) {
        mFlipVertical = flip;
    }

    /**
     * Builds the identity from the filter's class name and getValue, the rotation and both flips.
     * For example, no filter, rotation 90 and a horizontal flip give a key ending in
     * ":none:90:true:false". Instances with equal keys count as the same transformation for
     * Glide's caches.
     */
    private String getKey() {
        return "lib.puzzle.core.util.image.ImageTransformation:" + (mFilter == null ? "none" : mFilter.getClass().getName() + "@" + mFilter.getValue())
                + ":" + mRotation + ":" + mFlipHorizontal + ":" + mFlipVertical;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap bitmap = toTransform;
        if (mFilter != null) {
            GPUImage gpuImage = new GPUImage(mContext);
            gpuImage.setFilter(mFilter);
            bitmap = gpuImage.getBitmapWithFilterApplied(bitmap);
        }
        // With a rotation that is a multiple of 360 (-360 and 720 included, since the remainder is
        // 0) and no flip, no matrix is needed. The filtered bitmap is returned, or the input
        // itself when there is no filter.
        if (mRotation % 360 == 0 && !mFlipHorizontal && !mFlipVertical) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        // The rotation goes in before the flips, so a flip mirrors the already turned picture. A
        // 90-degree turn gives a bitmap with width and height swapped, and the last argument of
        // createBitmap turns on smoothing.
        matrix.postRotate(mRotation);
        matrix.postScale(mFlipHorizontal ? -1 : 1, mFlipVertical ? -1 : 1);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Uses the same key as equals and hashCode, encoded as UTF-8, so disk-cached results
        // differ whenever the filter, rotation or flips differ.
        messageDigest.update(getKey().getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ImageTransformation && getKey().equals(((ImageTransformation) o).getKey());
    }

    @Override
    public int hashCode() {
        return getKey().hashCode();
    }
}
