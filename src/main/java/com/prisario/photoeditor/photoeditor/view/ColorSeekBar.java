/*
 * Seek bar whose steps each select one colour from a resource array, with a transparent entry
 * added at index 0. It hides the stock background, thumb and progress drawables and paints the
 * palette itself as equal-width swatches in its lower half. While touch is flagged through
 * setIsStartTouch, an enlarged swatch of the selected colour is drawn above the strip. getColor
 * maps the current progress straight to that colour.
 */
package com.prisario.photoeditor.photoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import androidx.appcompat.widget.AppCompatSeekBar;
import android.util.AttributeSet;

import app.res.ArrayRes;

import com.lb.library.DensityUtils;

public class ColorSeekBar extends AppCompatSeekBar {
    private int colorWidth;
    private Paint paint;
    private Path path;
    private int[] colors;
    private float colorTop;
    private int colorOffset;
    private boolean isStartTouch;


    public ColorSeekBar(Context context) {
        this(context, null);
    }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackground(null);
        setThumb(null);
        setProgressDrawable(null);
        paint = new Paint();
        int[] colorArrays = getResources().getIntArray(ArrayRes.photoeditor_color_picker_colors);
        // One extra slot holds transparency. The max is length - 1 so every progress value indexes
        // one entry; for example, 12 resource colours give 13 entries and a max of 12.
        colors = new int[colorArrays.length + 1];
        colors[0] = Color.TRANSPARENT;
        System.arraycopy(colorArrays, 0, colors, 1, colorArrays.length);
        setMax(colors.length - 1);
        // 1dp, used both as the stroke width and as the margin of the preview swatch.
        colorOffset = DensityUtils.dp2px(context, 1f);
        paint.setStrokeWidth(colorOffset);
        path = new Path();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        for (int i = 0; i < colors.length; ++i) {
            // Index 0 stands for "no color" and is drawn as a crossed-out box
            if (i == 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.RED);
                canvas.drawPath(path, paint);
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(colors[i]);
                canvas.drawRect(i * colorWidth, colorTop, (i + 1) * colorWidth, getHeight(), paint);
            }
        }
        if (isStartTouch) {
            paint.setColor(colors[getProgress()]);
            // The preview is widened by colorOffset on each side and stops three colorOffsets
            // above the strip; at progress 0 it is painted transparent.
            canvas.drawRect(getProgress() * colorWidth - colorOffset, 0, (getProgress() + 1) * colorWidth + colorOffset, colorTop - colorOffset * 3, paint);
        }
    }

    public int getColor() {
        return colors[getProgress()];
    }

    public int getColor(int position) {
        return colors[position];
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Integer division: 1000 px over 13 colours gives 76 px swatches and leaves 12 px
        // unpainted at the right end.
        colorWidth = getWidth() / colors.length;
        colorTop = getHeight() * 0.5f;
        // Outline of the first swatch plus one diagonal, which draw() strokes in red for index 0.
        path.moveTo(0, colorTop);
        path.lineTo(colorWidth - 1, colorTop);
        path.lineTo(colorWidth - 1, getHeight() - 1);

        path.lineTo(0, colorTop);
        path.lineTo(0, getHeight() - 1);
        path.lineTo(colorWidth - 1, getHeight() - 1);
    }
    public void setIsStartTouch(boolean isStartTouch) {
        this.isStartTouch = isStartTouch;
    }
}
