package com.prisario.photoeditor.view.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.prisario.photoeditor.myview.DoubleOriSeekBar;

/**
 * Seek bar of the filter and adjust pagers. Type 0 is the plain adjust bar; type 1 draws the
 * track as a colour gradient (the hue wheel or the warm-to-cool scale) under the thumb.
 */
public class FilterSeekBar extends DoubleOriSeekBar {

    private static final int[] HUE_COLORS = {0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF,
            0xFF0000FF, 0xFFFF00FF, 0xFFFF0000};
    private static final int[] COLOR_TEMPERATURE_COLORS = {0xFF3F8CFF, 0xFFFFFFFF, 0xFFFFA53F};

    private final Paint gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int[] gradientColors = HUE_COLORS;
    private int type;

    public FilterSeekBar(Context context) {
        super(context);
    }

    public FilterSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int[] getHueColors() {
        return HUE_COLORS;
    }

    public int[] getColorTemperatureColors() {
        return COLOR_TEMPERATURE_COLORS;
    }

    public void setGradientColor(int[] colors) {
        this.gradientColors = colors;
        invalidate();
    }

    public void setType(int type) {
        this.type = type;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        if (type == 1) {
            float left = getPaddingLeft();
            float right = getWidth() - getPaddingRight();
            float cy = getHeight() / 2f;
            gradientPaint.setShader(new LinearGradient(left, 0, right, 0, gradientColors, null, Shader.TileMode.CLAMP));
            canvas.drawRoundRect(left, cy - 3, right, cy + 3, 3, 3, gradientPaint);
        }
        super.onDraw(canvas);
    }
}
