/*
 * The library photo is fixed. realPath starts as that photo's path and setRealPath replaces it
 * after an edit. Each filter change stores the PhotoTransformation that applyFilter returns, and
 * both getFilter and getAdjustFilter read back from that stored object. The filter set position is
 * kept beside it, and the bitmap is whatever the caller last set.
 */
package com.prisario.photoeditor.entity;

import android.content.Context;
import android.graphics.Bitmap;

import com.prisario.photoeditor.utils.transform.PhotoTransformation;

import filter.GpuFilter;

/**
 * One photo of the stitch editor: the library photo, the file shown now (it changes after a crop
 * or mosaic), its filter with the position of the filter set it came from, its adjust filter, and
 * the bitmap the stitch view draws.
 */
public class StitchPhoto {

    private final Photo photo;
    private String realPath;
    private PhotoTransformation transformation;
    /**
     * Stays 0 until setFilter is called, and only setFilter updates it.
     */
    private int filterSetPosition;
    private Bitmap bitmap;

    public StitchPhoto(Context context, Photo photo) {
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

    public GpuFilter getFilter() {
        return transformation.getFilter();
    }

    public int getFilterSetPosition() {
        return filterSetPosition;
    }

    public void setFilter(Context context, GpuFilter filter, int filterSetPosition) {
        // false selects the main filter slot; setAdjustFilter passes true for the adjust slot.
        this.transformation = transformation.applyFilter(context, filter, false);
        this.filterSetPosition = filterSetPosition;
    }

    public GpuFilter getAdjustFilter() {
        return transformation.getAdjustFilter();
    }

    public void setAdjustFilter(Context context, GpuFilter filter) {
        // Only the adjust filter changes; filterSetPosition keeps its value.
        this.transformation = transformation.applyFilter(context, filter, true);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        // Only the reference is stored; recycling the bitmap is up to the caller.
        this.bitmap = bitmap;
    }
}
