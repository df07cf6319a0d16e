/*
 * The library photo is fixed, and realPath starts as that photo's path. Turns, flips and filters
 * each store the PhotoTransformation that applyTransform or applyFilter returns, and the filter
 * getters read back from it. The glitch filter and the filter set position are kept apart from the
 * transformation, and the bitmap is whatever the caller last set.
 */
package com.prisario.photoeditor.entity;

import android.content.Context;
import android.graphics.Bitmap;

import com.prisario.photoeditor.utils.transform.PhotoTransformation;

import filter.GpuFilter;

/**
 * One photo of the template editor: the library photo, the file shown now (it changes after a crop
 * or mosaic), its turns, flips and filters (with the position of the filter set the filter came
 * from), its glitch effect and the bitmap its template view draws.
 */
public class TemplatePhoto {

    private final Photo photo;
    private String realPath;
    private PhotoTransformation transformation;
    private int filterSetPosition;
    /**
     * Kept outside the transformation, so turns and filter changes leave it as it is.
     */
    private GpuFilter glitchFilter;
    private Bitmap bitmap;

    public TemplatePhoto(Context context, Photo photo) {
        this.photo = photo;
        this.realPath = photo.getPath();
        this.transformation = new PhotoTransformation(context);
    }

    public Photo getPhoto() {
        return photo;
    }

    public String getRealPath() {
        return realPath;
    }

    public void setRealPath(String realPath) {
        this.realPath = realPath;
    }

    public PhotoTransformation getTransformation() {
        return transformation;
    }

    /** Adds degrees to the turn and toggles the flips that are true. */
    public void transform(Context context, int degrees, boolean hFlip, boolean vFlip) {
        // Replaces the stored transformation with the one applyTransform returns; the filters are
        // then read from that new object.
        this.transformation = transformation.applyTransform(context, degrees, hFlip, vFlip);
    }

    public GpuFilter getFilter() {
        return transformation.getFilter();
    }

    public int getFilterSetPosition() {
        return filterSetPosition;
    }

    public void setFilter(Context context, GpuFilter filter, int filterSetPosition) {
        // false selects the main filter; the set position is stored only together with it.
        this.transformation = transformation.applyFilter(context, filter, false);
        this.filterSetPosition = filterSetPosition;
    }

    public GpuFilter getAdjustFilter() {
        return transformation.getAdjustFilter();
    }

    public void setAdjustFilter(Context context, GpuFilter filter) {
        // true selects the adjust filter; filterSetPosition is left unchanged.
        this.transformation = transformation.applyFilter(context, filter, true);
    }

    public GpuFilter getGlitchFilter() {
        return glitchFilter;
    }

    public void setGlitchFilter(GpuFilter glitchFilter) {
        this.glitchFilter = glitchFilter;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        // Only the reference is stored; recycling the bitmap is up to the caller.
        this.bitmap = bitmap;
    }
}
