/*
 * Frame layer sized by its caller rather than by layout, so WaterMarkDrawer can place items from
 * its layout params. setRotation keeps the visual box fixed while the contents turn, and
 * drawCanvas and getBitmap replay that same rotation when rendering onto a picture.
 */
package com.prisario.camera.watermark;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The layer the chosen watermark is laid out in, the size of the preview. A picture gets the layer
 * drawn over it, scaled to the picture's size.
 */
public class WaterMarkLayout extends FrameLayout {

    public WaterMarkLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sizes the layer to the preview (width x height in pixels). */
    public void setLayoutParams(int width, int height) {
        // Needs the view to have layout params already, since it edits the existing ones in place.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = width;
        params.height = height;
        setLayoutParams(params);
    }

    /** Turns the layer with the device; at 90 and 270 degrees it is laid out with the sides swapped. */
    public void setRotation(int rotation, int width, int height) {
        boolean sideways = rotation % 180 != 0;
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = sideways ? height : width;
        params.height = sideways ? width : height;
        setLayoutParams(params);
        // Example: 1080 x 1440 at 90 degrees is laid out 1440 x 1080 and moved by -180, 180 so its
        // center matches the 1080 x 1440 box, then turned about that center.
        setTranslationX(sideways ? (width - height) / 2f : 0);
        setTranslationY(sideways ? (height - width) / 2f : 0);
        setRotation(-rotation);
    }

    /** True when a watermark is shown and laid out. */
    public boolean canDraw() {
        return getChildCount() > 0 && getWidth() > 0 && getHeight() > 0;
    }

    /** Draws the layer over a whole picture canvas, scaled and turned as on screen. */
    public void drawCanvas(Canvas canvas) {
        canvas.save();
        float rotation = getRotation();
        // Rounded because the stored rotation is a float, e.g. -90.
        boolean sideways = Math.round(rotation) % 180 != 0;
        float w = sideways ? getHeight() : getWidth();
        float h = sideways ? getWidth() : getHeight();
        // w and h are the on-screen box; the canvas is stretched from it to the picture, then the
        // contents are turned about its center just as the view turns about its pivot.
        canvas.scale(canvas.getWidth() / w, canvas.getHeight() / h);
        canvas.translate(w / 2f, h / 2f);
        canvas.rotate(rotation);
        canvas.translate(-getWidth() / 2f, -getHeight() / 2f);
        draw(canvas);
        canvas.restore();
    }

    /** The layer as a bitmap the size of the preview, or null when no watermark is shown. */
    public Bitmap getBitmap() {
        if (!canDraw()) {
            return null;
        }
        boolean sideways = Math.round(getRotation()) % 180 != 0;
        Bitmap bitmap = Bitmap.createBitmap(sideways ? getHeight() : getWidth(), sideways ? getWidth() : getHeight(), Bitmap.Config.ARGB_8888);
        drawCanvas(new Canvas(bitmap));
        return bitmap;
    }
}
