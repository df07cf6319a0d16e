/*
 * Draws a centered row of rounded bars, one per page. The bar at currentPosition is long and drawn
 * in the selected color, and every other bar is short and drawn in the default color. Bars are
 * laid out left to right, each beginning one gap after the previous bar's right edge, and a single
 * RectF is reused for every bar.
 */
package com.prisario.photoeditor.view.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lb.library.DensityUtils;

public class LineIndicatorView extends View implements Indicator {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rectF = new RectF();
    private int count;
    private int defaultColor;
    private int selectColor;
    private int defaultLineLenght;
    private int selectLineLenght;
    private int lineHeight;
    private int space;
    private int currentPosition;
    public LineIndicatorView(Context context) {
        this(context,null);
    }

    public LineIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.FILL);
        defaultColor = 0Xffd8d8d8;
        selectColor = 0xffb1b1b1;
        defaultLineLenght = DensityUtils.dp2px(context, 10);
        selectLineLenght = DensityUtils.dp2px(context, 30);
        lineHeight = DensityUtils.dp2px(context, 5);
        space = DensityUtils.dp2px(context, 5);
    }

    /**
     * Assumes exactly one selected bar. With select 90 px, default 30 px, space 15 px and count 3,
     * the row is 90 + 2 × 45 = 180 px. If currentPosition lies outside 0..count-1, every bar is
     * short, so the drawn row is narrower than this value and sits left of center.
     */
    public int getDrawWidth() {
        return selectLineLenght + (count - 1) * (defaultLineLenght + space);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn for zero or one page.
        if (count <= 1) return;
        int left = (getWidth() - getDrawWidth()) / 2;
        int cy = getHeight() / 2;

        int right = 0;
        for (int i = 0; i < count; ++i) {
            paint.setColor(i == currentPosition ? selectColor : defaultColor);
            if (i != 0) {
                // The first bar keeps the centered start, and each later bar begins one gap after
                // the previous bar's right edge.
                left = right + space;
            }
            right = left + (i == currentPosition ? selectLineLenght : defaultLineLenght);
            rectF.set(left, cy - lineHeight / 2f, right, cy + lineHeight / 2f);
            // A corner radius of half the bar height gives fully rounded ends.
            canvas.drawRoundRect(rectF, lineHeight / 2f, lineHeight / 2f, paint);
        }
    }


    @Override
    public void setCount(int count) {
        // There is no invalidate here, so the count takes effect on the next redraw, for example
        // one from setCurrentPosition.
        this.count = count;
    }

    @Override
    public void setCurrentPosition(int index) {
        this.currentPosition = index;
        this.invalidate();
    }
}
