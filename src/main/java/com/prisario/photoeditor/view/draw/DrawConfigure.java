/*
 * Plain mutable settings shared between the draw menu and the pens; each setter returns this so
 * calls can be chained. Widths are computed on demand from size and the min/max bounds, so the
 * bounds must be set before the widths are read.
 */
package com.prisario.photoeditor.view.draw;

/**
 * The drawing settings the draw menu shares with the pens: colour, alpha (0-100) and size
 * (0-100). The size maps into the stroke width range for paint pens and into the stamp width range
 * for bitmap pens; bitmap stamps are spaced by a ratio of their width.
 */
public class DrawConfigure {

    /**
     * Compared with the distance between successive touch points while a stroke is drawn.
     */
    private float touchTolerance;
    private float bitmapSpacingRatio;
    private int color;
    private int alpha;
    private int size;
    private int minPaintWidth;
    private int maxPaintWidth;
    private int minBitmapWidth;
    private int maxBitmapWidth;

    /** Finger moves shorter than this (in pixels) are not added to the stroke. */
    public float getTouchTolerance() {
        return touchTolerance;
    }

    public DrawConfigure setTouchTolerance(float touchTolerance) {
        this.touchTolerance = touchTolerance;
        return this;
    }

    public float getBitmapSpacingRatio() {
        return bitmapSpacingRatio;
    }

    public DrawConfigure setBitmapSpacingRatio(float bitmapSpacingRatio) {
        this.bitmapSpacingRatio = bitmapSpacingRatio;
        return this;
    }

    public int getColor() {
        return color;
    }

    public DrawConfigure setColor(int color) {
        this.color = color;
        return this;
    }

    public int getAlpha() {
        return alpha;
    }

    public DrawConfigure setAlpha(int alpha) {
        this.alpha = alpha;
        return this;
    }

    public int getSize() {
        return size;
    }

    public DrawConfigure setSize(int size) {
        this.size = size;
        return this;
    }

    public DrawConfigure setMinPaintWidth(int minPaintWidth) {
        this.minPaintWidth = minPaintWidth;
        return this;
    }

    public DrawConfigure setMaxPaintWidth(int maxPaintWidth) {
        this.maxPaintWidth = maxPaintWidth;
        return this;
    }

    public DrawConfigure setMinBitmapWidth(int minBitmapWidth) {
        this.minBitmapWidth = minBitmapWidth;
        return this;
    }

    public DrawConfigure setMaxBitmapWidth(int maxBitmapWidth) {
        this.maxBitmapWidth = maxBitmapWidth;
        return this;
    }

    /** The stroke width of paint pens for the current size. */
    public int getPaintWidth() {
        // A linear mapping with integer division. With min 4 and max 40, size 50 gives 4 + 36 * 50
        // / 100 = 22, size 0 gives the minimum and size 100 the maximum. Fractions are dropped:
        // size 33 gives 4 + 1188 / 100 = 15.
        return minPaintWidth + (maxPaintWidth - minPaintWidth) * size / 100;
    }

    /** The stamp width of bitmap pens for the current size. */
    public int getBitmapWidth() {
        // The same mapping for stamps: min 20, max 120 and size 25 give 20 + 100 * 25 / 100 = 45.
        return minBitmapWidth + (maxBitmapWidth - minBitmapWidth) * size / 100;
    }
}
