/*
 * Glide calls transform with a pool of reusable bitmaps; the steps are a centre crop to the target
 * size, a blur through RadiusTransformation.blur, restoring the cropped size if the blur changed
 * the bitmap, then rounding the corners. equals, hashCode and the disk cache key all depend on
 * blur and radius, so two instances with the same values share cached results.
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
 * Glide transformation that centre-crops, blurs (radius in pixels) and rounds the corners
 * (radius in pixels).
 */
public class CornerBlurTransformation extends BitmapTransformation {
    private static final String ID = "t5.CornerBlurTransformation";
    private final float blur;
    private final int radius;

    public CornerBlurTransformation(float blur, int radius) {
        this.blur = blur;
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        Bitmap blurred = RadiusTransformation.blur(cropped, blur);
        // If blur returns a new bitmap, it is scaled back to the cropped size so the corner radius
        // applies at output scale.
        Bitmap sized = blurred == cropped ? cropped : Bitmap.createScaledBitmap(blurred, cropped.getWidth(), cropped.getHeight(), true);
        return TransformationUtils.roundedCorners(pool, sized, radius);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CornerBlurTransformation && ((CornerBlurTransformation) o).blur == blur
                && ((CornerBlurTransformation) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + Float.floatToIntBits(blur) * 31 + radius;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Example: blur 25 and radius 8 give the key text t5.CornerBlurTransformation25.08.
        messageDigest.update((ID + blur + radius).getBytes(Charset.forName("UTF-8")));
    }
}
