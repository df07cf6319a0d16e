/*
 * Draws its image as a circle with an optional ring around it. onSizeChanged builds an even-odd
 * path that covers the area between the view bounds and an inset circle. onDraw renders the image
 * into an offscreen layer, erases that path with DST_OUT, then strokes a border circle in
 * mBorderColor unless it is transparent. A color list set through setDrawableColor tints vector
 * drawables just before each draw.
 */
package com.prisario.photoeditor.myview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.prisario.photoeditor.myview.rotate.RotateImageView;
import com.lb.library.DensityUtils;

@SuppressLint("AppCompatCustomView")
public class AlbumImageView extends RotateImageView {

    /**
     * A rect plus a circle under EVEN_ODD fill, so only the corners outside the circle are filled.
     */
    private Path path;
    private Paint paint;
    private PorterDuffXfermode porterDuffXfermode;

    private int mBorderColor = Color.WHITE;
    /**
     * The color that updateBorderColor reapplies; setBorderColor only replaces it while it already
     * holds a non-transparent color.
     */
    private int mBorderColorTemp;

    /**
     * 1 dp in pixels; it sets both the stroke width and how far the clip circle is inset.
     */
    private float mBorderWidth;
    private ColorStateList iconColor;

    public AlbumImageView(Context context) {
        this(context, null);
    }

    public AlbumImageView(Context context, AttributeSet att) {
        this(context, att, 0);
    }

    public AlbumImageView(Context context, AttributeSet att, int defStyleAttr) {
        super(context, att, defStyleAttr);
        mBorderWidth = DensityUtils.dp2px(context, 1F);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(mBorderWidth);
        paint.setColor(Color.WHITE);
        porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
    }

    public int getBorderColor() {
        return mBorderColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable d = getDrawable();
        if (d != null && iconColor != null) {
            if (d instanceof VectorDrawableCompat) {
                ((VectorDrawableCompat) d).setTintList(iconColor);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && d instanceof VectorDrawable) {
                d.setTintList(iconColor);
            }
        }
        // The offscreen layer keeps DST_OUT erasing only this view's pixels, not whatever is
        // already drawn behind the view.
        int c = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);
        // Punch out everything outside the circle, leaving a round image
        paint.setXfermode(porterDuffXfermode);
        paint.setStyle(Paint.Style.FILL);
        // Full alpha erases the corners completely, even after a translucent border color was set
        // on the shared paint.
        paint.setAlpha(255);
        canvas.drawPath(this.path, this.paint);
        if (mBorderColor != Color.TRANSPARENT) {
            this.paint.setXfermode(null);
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setColor(this.mBorderColor);
            // Example: for a 100 px square view with a 3 px border, the radius is 48.5, so the
            // stroke spans 47 to 50 and covers the edge of the circle cut at radius 47.
            canvas.drawCircle(getWidth() / 2.0F, getHeight() / 2.0F, (getWidth() - this.mBorderWidth) / 2.0F, this.paint);
        }
        canvas.restoreToCount(c);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.path.reset();
        this.path.addCircle(w / 2.0F, h / 2.0F, h / 2.0F - this.mBorderWidth, Path.Direction.CCW);
        this.path.addRect(0.0F, 0.0F, (float) w, (float) h, Path.Direction.CCW);
    }

    public void setBorderColor(int color) {
        // Skips the redraw when the color is unchanged.
        if (mBorderColor != color) {
            mBorderColor = color;
            if (this.mBorderColorTemp != Color.TRANSPARENT)
                mBorderColorTemp = color;
            invalidate();
        }
    }

    public void setDrawableColor(ColorStateList colorStateList) {
        this.iconColor = colorStateList;
        invalidate();
    }

    public void updateBorderColor() {
        if (this.mBorderColorTemp != Color.TRANSPARENT)
            setBorderColor(this.mBorderColorTemp);
    }
}
