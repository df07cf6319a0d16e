/*
 * Draws this image view with a white ring stroked just inside its bounds and sets a two-color tint
 * on the image. The ring's rectangle is rebuilt in onSizeChanged and drawn over the image in
 * onDraw, so the ring appears only after the view has been sized.
 */
package com.prisario.camerapro.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;

import com.lb.library.DensityUtils;
import com.lb.library.ColorUtils;

public class WatermarkShutterBtn extends AppCompatImageView {
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF outerCircleRect;
    private int outerCircleWidth;

    public WatermarkShutterBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        outerCircleWidth = DensityUtils.dp2px(context, 3.0f);
        mPaint.setStrokeWidth(outerCircleWidth);
        mPaint.setColor(Color.WHITE);
        // -1 is opaque white as an ARGB int and 0xCCFFFFFF is white at about 80% alpha.
        ImageViewCompat.setImageTintList(this, ColorUtils.createColorStateList(-1, 0xCCFFFFFF));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(outerCircleRect, 0, 360, false, mPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A stroke is centered on its path, so insetting by half the stroke width keeps the ring
        // inside the view: a 9 px stroke gives a 4.5 px inset.
        float x = outerCircleWidth / 2f;
        outerCircleRect = new RectF(x, x, w - x, h - x);
    }

}
