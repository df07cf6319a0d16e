/*
 * Draws the mirror preview through drawContent, which both onDraw and createBitmap use, so an
 * export matches the screen apart from its scale. drawContent centre-crops the photo to src and
 * reads the mode from the entity, using 0 when there is none. It then hands off to halves,
 * reflection or perspective, and unknown modes draw the plain crop. The side s is the view's
 * width, which onMeasure keeps equal to the height.
 */
package com.prisario.photoeditor.view.mirror;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import entity.MirrorEntity;

/**
 * Square preview of the mirror tool. The photo is centre-cropped to a square and mirrored by the
 * entity's mode: 1 left half onto the right, 2 right onto left, 3 top onto bottom, 4 bottom onto
 * top, 5 top-left quarter into all four; 11 a fading reflection below, 12 and 13 the photo beside
 * its mirror image turned away in perspective (to the right or to the left). An overlay image, if
 * the entity has one, is drawn over the whole square.
 */
public class MirrorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Bitmap bitmap;
    private Bitmap overlay;
    private MirrorEntity mirrorEntity;

    public MirrorView(Context context) {
        this(context, null);
    }

    public MirrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void setMirrorEntity(Bitmap overlay, MirrorEntity mirrorEntity) {
        this.overlay = overlay;
        this.mirrorEntity = mirrorEntity;
        invalidate();
    }

    /**
     * The preview drawn at the given scale on a width x height bitmap.
     */
    public Bitmap createBitmap(float scaleX, float scaleY, int width, int height) {
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        // Content is laid out in view pixels, so to fill the output the scale must be width over
        // the view's side, e.g. 2 for a 540 px view exported at 1080.
        canvas.scale(scaleX, scaleY);
        drawContent(canvas);
        return out;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The smaller measured side is used for both, which keeps the view square so drawContent
        // can take its width as the side.
        int side = Math.min(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(side, side);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawContent(canvas);
    }

    private void drawContent(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        float s = getWidth();
        float h = s / 2;
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // The largest centred square of the photo: for 1200x800 this is left 200, top 0, right
        // 1000, bottom 800.
        Rect src = new Rect((bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2,
                (bitmap.getWidth() + side) / 2, (bitmap.getHeight() + side) / 2);
        int mode = mirrorEntity == null ? 0 : mirrorEntity.getMirrorMode();
        switch (mode) {
            case 1:
                halves(canvas, new Rect(src.left, src.top, src.centerX(), src.bottom), new RectF(0, 0, h, s), -1, 1, s, 0);
                break;
            case 2:
                halves(canvas, new Rect(src.centerX(), src.top, src.right, src.bottom), new RectF(h, 0, s, s), -1, 1, s, 0);
                break;
            case 3:
                halves(canvas, new Rect(src.left, src.top, src.right, src.centerY()), new RectF(0, 0, s, h), 1, -1, 0, s);
                break;
            case 4:
                halves(canvas, new Rect(src.left, src.centerY(), src.right, src.bottom), new RectF(0, h, s, s), 1, -1, 0, s);
                break;
            case 5:
                Rect quarter = new Rect(src.left, src.top, src.centerX(), src.centerY());
                RectF dst = new RectF(0, 0, h, h);
                // The quarter goes top-left and, flipped about x = s/2, top-right; the same pair
                // drawn again under a flip about y = h fills the bottom row.
                halves(canvas, quarter, dst, -1, 1, s, 0);
                canvas.save();
                canvas.scale(1, -1, 0, h);
                halves(canvas, quarter, dst, -1, 1, s, 0);
                canvas.restore();
                break;
            case 11:
                reflection(canvas, src, s);
                break;
            case 12:
            case 13:
                perspective(canvas, src, s, mode == 12);
                break;
            default:
                canvas.drawBitmap(bitmap, src, new RectF(0, 0, s, s), paint);
                break;
        }
        if (overlay != null) {
            canvas.drawBitmap(overlay, null, new RectF(0, 0, s, s), paint);
        }
    }

    /**
     * Draws part of the photo into dst, then again mirrored by (sx, sy) about the square's centre.
     */
    private void halves(Canvas canvas, Rect part, RectF dst, float sx, float sy, float px, float py) {
        canvas.drawBitmap(bitmap, part, dst, paint);
        canvas.save();
        // px and py are the square's side on the flipped axis, halved to its centre; a -1 about
        // s/2 maps x to s - x, so with s = 100 the strip 0..50 lands on 100..50.
        canvas.scale(sx, sy, px / 2, py / 2);
        canvas.drawBitmap(bitmap, part, dst, paint);
        canvas.restore();
    }

    private void reflection(Canvas canvas, Rect src, float s) {
        canvas.drawColor(Color.BLACK);
        float top = s * 0.6f;
        RectF photo = new RectF(s * 0.2f, 0, s * 0.8f, top);
        canvas.drawBitmap(bitmap, src, photo, paint);
        // The layer covers only the area below the photo and starts transparent, so the DST_IN
        // fade acts only on the reflected copy and leaves the black background alone.
        int layer = canvas.saveLayer(0, top, s, s, null);
        canvas.save();
        // Flipping about y = top puts the copy between top and 2*top: with s = 100 it spans
        // 60..120, and the layer bounds clip it at 100.
        canvas.scale(1, -1, 0, top);
        canvas.drawBitmap(bitmap, src, photo, paint);
        canvas.restore();
        Paint fade = new Paint();
        // DST_IN scales the reflection by the gradient's alpha, from 0x99 (60%) at the photo's
        // bottom edge down to 0 at the bottom of the square.
        fade.setShader(new LinearGradient(0, top, 0, s, 0x99000000, 0x00000000, Shader.TileMode.CLAMP));
        fade.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawRect(0, top, s, s, fade);
        canvas.restoreToCount(layer);
    }

    private void perspective(Canvas canvas, Rect src, float s, boolean right) {
        canvas.drawColor(Color.BLACK);
        float h = s / 2;
        RectF front = right ? new RectF(0, s * 0.1f, h, s * 0.9f) : new RectF(h, s * 0.1f, s, s * 0.9f);
        canvas.drawBitmap(bitmap, src, front, paint);
        // the mirror image narrows towards its far edge
        float[] from = {0, 0, src.width(), 0, src.width(), src.height(), 0, src.height()};
        float near = h;
        float far = right ? s * 0.9f : s * 0.1f;
        // The source corners (top-left, top-right, bottom-right, bottom-left) map to a trapezoid
        // whose near edge at x = h matches the front photo's 10%..90% height and whose far edge
        // shrinks to 20%..80%. In both modes the source's left edge lands at x = h only in mode 13
        // and at the far edge in mode 12, so the copy is always mirrored away from the front
        // photo.
        float[] to = right
                ? new float[]{far, s * 0.2f, near, s * 0.1f, near, s * 0.9f, far, s * 0.8f}
                : new float[]{near, s * 0.1f, far, s * 0.2f, far, s * 0.8f, near, s * 0.9f};
        Matrix m = new Matrix();
        m.setPolyToPoly(from, 0, to, 0, 4);
        canvas.save();
        canvas.concat(m);
        // The bitmap is drawn in source-pixel coordinates, the space that the from points of
        // setPolyToPoly describe.
        canvas.drawBitmap(bitmap, src, new RectF(0, 0, src.width(), src.height()), paint);
        canvas.restore();
    }
}
