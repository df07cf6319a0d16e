/*
 * Centre-crops the bitmap to Glide's requested size and then rounds its corners by the fixed
 * radius, both through TransformationUtils with the bitmap pool. Equality, hash and disk key
 * depend only on the radius, so Glide's caches treat instances with the same radius as one
 * transformation.
 */
package t5;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide transformation that centre-crops to the target size and rounds the corners (radius in
 * pixels).
 */
public class CornerTransformation extends BitmapTransformation {
    private static final String ID = "t5.CornerTransformation";
    private final int radius;

    public CornerTransformation(int radius) {
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        return TransformationUtils.roundedCorners(pool, cropped, radius);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CornerTransformation && ((CornerTransformation) o).radius == radius;
    }

    @Override
    public int hashCode() {
        // Example: radius 12 gives ID.hashCode() + 12, which agrees with equals, since that
        // compares only the radius.
        return ID.hashCode() + radius;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The disk key text is the ID followed by the radius, such as t5.CornerTransformation12.
        messageDigest.update((ID + radius).getBytes(Charset.forName("UTF-8")));
    }
}
