/*
 * A Glide bitmap transformation that returns the picture blurred by a fixed radius. Its equality,
 * hash and disk key depend only on the radius. Glide's caches therefore treat two instances with
 * the same radius as the same result, whichever blur helper they carry.
 */
package com.prisario.photoeditor.utils.image;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.prisario.photoeditor.utils.BlurUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide transformation that blurs a background picture by the given radius (0 keeps it sharp)
 * with the activity's blur helper.
 */
public class BlurParams extends BitmapTransformation {

    private final float radius;
    private final BlurUtils blurUtils;

    public BlurParams(float radius, BlurUtils blurUtils) {
        this.radius = radius;
        this.blurUtils = blurUtils;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Radii below 1, such as 0.5, return the input bitmap untouched.
        if (radius < 1) {
            return toTransform;
        }
        // Without an instance helper the static blur is used with the radius rounded, so 2.6
        // becomes 3.
        return blurUtils != null ? blurUtils.blur(toTransform, radius) : BlurUtils.blur(toTransform, Math.round(radius));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlurParams && ((BlurParams) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return Float.floatToIntBits(radius);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The class-name prefix keeps this key apart from other transformations' keys; radius 5
        // gives "BlurParams5.0".
        messageDigest.update(("BlurParams" + radius).getBytes(Charset.forName("UTF-8")));
    }
}
