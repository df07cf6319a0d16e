/*
 * An immutable record of one photo's edits that also acts as a Glide BitmapTransformation. Callers
 * start from the public constructor, which has no edits, derive new instances through
 * applyTransform and applyFilter, and hand each one to Glide. transform rotates and flips the
 * bitmap in one matrix pass, then runs the filter and after it the adjust filter on the GPU.
 * equals, hashCode and the disk key tell Glide when a cached result can be reused.
 */
package com.prisario.photoeditor.utils.transform;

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
 * What was done to one photo of a collage or stitch: rotation, flips, a filter and an adjust
 * filter. Immutable: each apply* returns a new instance. As a Glide transformation it draws the
 * photo with all of them applied.
 */
public class PhotoTransformation extends BitmapTransformation {

    private final Context context;
    private final int rotation;
    private final boolean hFlip;
    private final boolean vFlip;
    private final GpuFilter filter;
    private final GpuFilter adjustFilter;

    public PhotoTransformation(Context context) {
        this(context, 0, false, false, null, null);
    }

    private PhotoTransformation(Context context, int rotation, boolean hFlip, boolean vFlip, GpuFilter filter, GpuFilter adjustFilter) {
        // Only the application context is stored, so an instance held in Glide's caches does not
        // keep an activity alive.
        this.context = context.getApplicationContext();
        this.rotation = rotation;
        this.hFlip = hFlip;
        this.vFlip = vFlip;
        this.filter = filter;
        this.adjustFilter = adjustFilter;
    }

    /** Adds degrees to the rotation and toggles the flips that are true. */
    public PhotoTransformation applyTransform(Context context, int degrees, boolean hFlip, boolean vFlip) {
        // Java's % keeps the sign. So 270 plus 180 gives 90, but 0 plus -90 stays -90. A true flip
        // argument toggles the current flip, so flipping twice cancels.
        return new PhotoTransformation(context, (rotation + degrees) % 360, this.hFlip ^ hFlip, this.vFlip ^ vFlip, filter, adjustFilter);
    }

    /** Sets the adjust filter (adjust true) or the filter. */
    public PhotoTransformation applyFilter(Context context, GpuFilter filter, boolean adjust) {
        // The filter objects are kept by reference, so the other slot's filter is shared with this
        // instance.
        return adjust ? new PhotoTransformation(context, rotation, hFlip, vFlip, this.filter, filter)
                : new PhotoTransformation(context, rotation, hFlip, vFlip, filter, adjustFilter);
    }

    public GpuFilter getFilter() {
        return filter;
    }

    public GpuFilter getAdjustFilter() {
        return adjustFilter;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap result = toTransform;
        if (rotation != 0 || hFlip || vFlip) {
            Matrix matrix = new Matrix();
            // Rotation comes before the flips. createBitmap puts the turned picture into a new
            // bitmap sized to its bounding box, so a 90-degree turn swaps width and height.
            matrix.postRotate(rotation);
            matrix.postScale(hFlip ? -1 : 1, vFlip ? -1 : 1);
            result = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix, true);
        }
        // The filter runs first and the adjust filter works on its result. A null slot is skipped.
        for (GpuFilter f : new GpuFilter[]{filter, adjustFilter}) {
            if (f != null) {
                // A new GPUImage is made for each filter pass.
                GPUImage gpuImage = new GPUImage(context);
                gpuImage.setFilter(f);
                result = gpuImage.getBitmapWithFilterApplied(result);
            }
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PhotoTransformation)) {
            return false;
        }
        PhotoTransformation t = (PhotoTransformation) o;
        // Filters compare by identity, so an equal-looking filter in a new object counts as a
        // change and misses the cache.
        return t.rotation == rotation && t.hFlip == hFlip && t.vFlip == vFlip && t.filter == filter && t.adjustFilter == adjustFilter;
    }

    @Override
    public int hashCode() {
        // Null filters add 0. For example, rotation 90 with only hFlip gives 90*4+2 = 362.
        return rotation * 4 + (hFlip ? 2 : 0) + (vFlip ? 1 : 0) + 31 * System.identityHashCode(filter) + 17 * System.identityHashCode(adjustFilter);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // With no edits and no filters the key text is "PhotoTransformation0".
        messageDigest.update(("PhotoTransformation" + hashCode()).getBytes(Charset.forName("UTF-8")));
    }
}
