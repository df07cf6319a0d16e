/*
 * Draws a white, centered caption over the seek bar on each draw pass while the bar is enabled.
 * The caption is the label text, the current progress and a percent sign. The constructor sets up
 * the paint and a localized default label. setText swaps the label and redraws.
 */
package com.prisario.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.prisario.photoeditor.app.App;
import com.lb.library.DensityUtils;

import photo.selfie.beauty.candy.camera.R;

public class BeautySeekBar extends AppCompatSeekBar {
    private Paint paint;
    private String text;
    private int margin;

    public BeautySeekBar(Context context) {
        this(context, null);
    }

    public BeautySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setTextSize(DensityUtils.sp2px(context, 12));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        text = context.getString(R.string.beauty_param_adjust_text);
        // A negative value is used as the text baseline y in onDraw, so the caption is drawn above
        // the bar's top edge.
        margin = DensityUtils.dp2px(getContext(), -8);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Disabled bars show no caption. Subtracting getLeft() turns the screen midpoint into this
        // view's x; e.g. screen width 1080 and left 100 give x = 440.
        if (isEnabled()) {
            // Centered on the screen width, drawn above the bar
            canvas.drawText(text + " " + getProgress() + "%", App.screenWidth / 2 - getLeft(), margin, paint);
        }
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }
}
