/*
 * A square corner ribbon that draws the word New in white on an orange-red band turned 45 degrees.
 * onMeasure makes the view square, onSizeChanged sizes the band, and onDraw rotates and shifts the
 * canvas before drawing the band and the centred text.
 */
package com.prisario.photoeditor.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.lb.library.DensityUtils;

public class NewTagView extends View {

    private Paint paint;
    private RectF bgRect;
    private String text = "New";
    private TextPaint textPaint;
    private Rect textRect;

    public NewTagView(Context context) {
        this(context, null);
    }

    public NewTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackground(null);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xffff5430);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(0xffffffff);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.SANS_SERIF);
        textPaint.setTextSize(DensityUtils.sp2px(context, 16));
        bgRect = new RectF();
        textRect = new Rect();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Rotating −45° about the centre makes the band rise from lower left to upper right. The
        // shift then runs along the rotated axis, moving the band a quarter of the height toward
        // the top-left corner.
        canvas.rotate(-45, getWidth() / 2f, getHeight() / 2f);
        canvas.translate(0, -getHeight() / 4f);
        canvas.drawRect(bgRect, paint);
        textPaint.getTextBounds(text, 0, text.length(), textRect);
        // The baseline sits half the spare band height above the bottom, which centres the text
        // bounds: a 30 px band with 12 px text puts it 9 px above the bottom.
        canvas.drawText(text, bgRect.centerX(), bgRect.bottom - (bgRect.height() - textRect.height()) / 2f, textPaint);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the larger side's spec is replaced, with the smaller size as EXACTLY, so 100 by 60
        // becomes 60 by 60.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        if (w > h) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
        } else {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The band is the second quarter of the height at full width. For example, h 80 gives y
        // 20..40, which the translate in onDraw moves to 0..20 before rotation.
        bgRect.set(0, h / 4f, w, h / 2f);
    }
}
