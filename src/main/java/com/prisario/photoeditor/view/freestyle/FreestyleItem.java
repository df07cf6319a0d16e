/*
 * Wraps one photo's bitmap as a transformable item that is drawn through its matrix, with its size
 * taken straight from the bitmap. Filter, blur, sharpen, alpha and adjust settings live in an
 * EffectConfig; each apply call stores the config that the current one returns, and the getters
 * read whichever config is stored at the time.
 */
package com.prisario.photoeditor.view.freestyle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.prisario.photoeditor.entity.Photo;

import effect.EffectConfig;
import core.lib.editor.gpu.filter.base.AdjustFilterGroup;
import filter.GpuFilter;
import item.TransformItem;

public class FreestyleItem extends TransformItem {
    /**
     * Starts as the photo's path; setPath changes it without touching the photo.
     */
    protected String path;
    private Bitmap bitmap;
    private Photo photo;
    private EffectConfig effectConfig;
    private Paint paint;

    public FreestyleItem(Context context, Bitmap bitmap, Photo photo) {
        // The bitmap is assigned before updateSize and resetMatrix, since getWidth and getHeight
        // below read it.
        this.bitmap = bitmap;
        this.photo = photo;
        this.path = photo.getPath();
        updateSize();
        resetMatrix();
        this.effectConfig = new EffectConfig(context);
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public void draw(Canvas canvas, int width, int height) {
        // Position, scale and rotation all come from the item matrix; the paint adds antialiasing.
        canvas.drawBitmap(bitmap, getMatrix(), paint);
    }

    public GpuFilter getColorFilter() {
        return effectConfig.getColorFilter();
    }

    public GpuFilter getBlurFilter() {
        return effectConfig.getBlurFilter();
    }

    public int getAlpha() {
        return effectConfig.getAlpha();
    }

    public GpuFilter getSharpenFilter() {
        return effectConfig.getSharpenFilter();
    }

    @Override
    public int getHeight() {
        return bitmap.getHeight();
    }

    public Photo getPhoto() {
        return photo;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public int getWidth() {
        return bitmap.getWidth();
    }

    public EffectConfig getEffectConfig() {
        return effectConfig;
    }

    public void applyAdjust(Context context, AdjustFilterGroup adjustFilter) {
        effectConfig = effectConfig.applyAdjust(context, adjustFilter);
    }

    public void setBitmap(Bitmap bitmap) {
        // Replacing the bitmap resets the matrix, so any earlier move or scale of the item is
        // lost.
        this.bitmap = bitmap;
        updateSize();
        resetMatrix();
    }

    public void applyFilter(Context context, GpuFilter filter, int position) {
        effectConfig = effectConfig.applyFilter(context, filter, position);
    }

    public void applyEffect(Context context, GpuFilter filter) {
        effectConfig = effectConfig.applyEffect(context, filter);
    }
}
