/*
 * A Sticker drawn from a bitmap, which a filtered copy can replace, and cut by an ALPHA_8 mask.
 * draw applies the sticker's matrix and alpha. When there is a mask, it draws the bitmap into a
 * layer and keeps it only where the mask is opaque. The pending mask is preferred over the kept
 * one, so edits show while the user is cutting. setSourceBitmap clears both masks.
 */
package com.prisario.photoeditor.view.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.prisario.photoeditor.myview.sticker.Sticker;

import filter.GpuFilter;

/**
 * A photo laid over a collage as a sticker. It keeps the file it came from, the glitch filter
 * applied to it, and a cutout: a mask of the parts the user has erased. While cutting, the erased
 * parts go into a pending mask that {@link #applyCutout()} keeps and {@link #removeCutout()} drops.
 */
public class BitmapSticker extends Sticker {
    private final Context context;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private String path;
    // as loaded from the path, and as shown (with the glitch filter)
    private Bitmap sourceBitmap;
    private Bitmap bitmap;
    private GpuFilter glitchFilter;
    private Bitmap mask;
    private Bitmap pendingMask;

    /**
     * @param type kept for the callers' signature; every bitmap sticker is drawn the same way
     */
    public BitmapSticker(Context context, Bitmap bitmap, String path, int type) {
        this.context = context;
        this.path = path;
        this.sourceBitmap = bitmap;
        this.bitmap = bitmap;
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    Bitmap getSourceBitmap() {
        return sourceBitmap;
    }

    /**
     * A newly loaded picture: the filter result and the cutout of the old one no longer fit it.
     */
    void setSourceBitmap(Bitmap bitmap) {
        // Both fields point at the new picture, so any filtered result is dropped until
        // setFilteredBitmap is called again; the glitch filter itself is kept.
        sourceBitmap = bitmap;
        this.bitmap = bitmap;
        mask = null;
        pendingMask = null;
    }

    public GpuFilter getGlitchFilter() {
        return glitchFilter;
    }

    void setGlitchFilter(GpuFilter filter) {
        glitchFilter = filter;
    }

    void setFilteredBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * The mask the cutout erases into, made on the first erase from the kept mask (or fully
     * opaque).
     */
    Bitmap getPendingMask() {
        if (pendingMask == null) {
            // Sized to the source bitmap, the size draw uses, so mask pixels line up one to one
            // with the drawn bitmap.
            pendingMask = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ALPHA_8);
            if (mask != null) {
                new Canvas(pendingMask).drawBitmap(mask, 0, 0, null);
            } else {
                // Full alpha means nothing is erased yet; ALPHA_8 stores only the alpha channel.
                pendingMask.eraseColor(0xFF000000);
            }
        }
        return pendingMask;
    }

    public void applyCutout() {
        if (pendingMask != null) {
            // The pending bitmap itself becomes the kept mask. The next getPendingMask copies it
            // into a new bitmap, so further erasing leaves the kept cut untouched until it is
            // applied.
            mask = pendingMask;
            pendingMask = null;
        }
    }

    public void removeCutout() {
        pendingMask = null;
    }

    @Override
    public Drawable getDrawable() {
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    @Override
    public int getWidth() {
        return sourceBitmap.getWidth();
    }

    @Override
    public int getHeight() {
        return sourceBitmap.getHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        Bitmap cut = pendingMask != null ? pendingMask : mask;
        // The filter result may be smaller than the source; it is drawn at the source's size.
        Rect bounds = new Rect(0, 0, getWidth(), getHeight());
        canvas.save();
        canvas.concat(getMatrix());
        paint.setAlpha(getAlpha());
        if (cut == null) {
            canvas.drawBitmap(bitmap, null, bounds, paint);
        } else {
            // The layer isolates the sticker, so DST_IN masks only its own pixels and not what is
            // already on the canvas. The layer's paint carries the sticker's alpha, so the draws
            // inside it need none.
            int count = canvas.saveLayer(0, 0, getWidth(), getHeight(), paint);
            canvas.drawBitmap(bitmap, null, bounds, null);
            canvas.drawBitmap(cut, 0, 0, maskPaint);
            canvas.restoreToCount(count);
        }
        canvas.restore();
    }
}
