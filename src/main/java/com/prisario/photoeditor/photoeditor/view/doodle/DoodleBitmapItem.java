/*
 * Holds the fill of a doodle stroke and puts it on a Paint. It is either a flat colour, or a
 * BitmapShader whose local matrix places the bitmap in the canvas's bitmap coordinates. DoodleView
 * calls applyTo with each stroke's fresh Paint before the pen adjusts that Paint. The scale set
 * later only decides whether the bitmap is filtered; it does not move the shader.
 */
package com.prisario.photoeditor.photoeditor.view.doodle;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * What a doodle stroke is filled with: a plain colour, or a bitmap laid over the photo (a blurred
 * or pixelated copy of it, or a repeated tile) through a shader in bitmap coordinates.
 */
public class DoodleBitmapItem {
    private final int mColor;
    private final Bitmap mBitmap;
    private final BitmapShader mShader;
    private float mScale = 1;

    public DoodleBitmapItem(int color) {
        mColor = color;
        // With no shader, applyTo paints with mColor.
        mBitmap = null;
        mShader = null;
    }

    public DoodleBitmapItem(Bitmap bitmap) {
        this(bitmap, null);
    }

    public DoodleBitmapItem(Bitmap bitmap, Matrix matrix) {
        // Without a matrix the shader puts bitmap pixel (0,0) at canvas (0,0); DoodleView draws in
        // photo coordinates, so a bitmap of the photo's size lines up with the photo.
        this(bitmap, matrix, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
    }

    public DoodleBitmapItem(Bitmap bitmap, Matrix matrix, Shader.TileMode tileX, Shader.TileMode tileY) {
        // Unused here, because applyTo takes the shader branch whenever a bitmap was given.
        mColor = 0;
        mBitmap = bitmap;
        mShader = new BitmapShader(bitmap, tileX, tileY);
        if (matrix != null) {
            mShader.setLocalMatrix(matrix);
        }
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * How much the bitmap is enlarged when drawn. Above 1 the pixels stay hard-edged, which is
     * what makes a shrunken copy look like a mosaic.
     */
    public void setScale(float scale) {
        mScale = scale;
    }

    void applyTo(Paint paint) {
        if (mShader != null) {
            paint.setShader(mShader);
            // Filtering stays on at scales up to 1 to keep the image smooth; above 1 it is turned
            // off so that each enlarged pixel keeps hard edges.
            paint.setFilterBitmap(mScale <= 1);
        } else {
            // Clears any shader the paint already holds, so the flat colour shows.
            paint.setShader(null);
            paint.setColor(mColor);
        }
    }
}
