/*
 * Draws a centered row of filled dots, one per page, with the dot at currentPosition in the
 * selected color and all others in the default color. A caller sets the count through the
 * Indicator interface and then moves the selection, and only setCurrentPosition asks for a redraw.
 * When the layout direction is right-to-left, the row starts at its right end and runs leftward.
 */
package com.prisario.photoeditor.view.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.prisario.photoeditor.utils.LayoutDirectionUtil;
import com.lb.library.DensityUtils;

public class CircleIndicatorView extends View implements Indicator {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private int defaultColor;
    private int selectColor;
    private int radius;
    private int space;
    private int currentPosition;

    public CircleIndicatorView(Context context) {
        this(context, null);
    }

    public CircleIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.FILL);
        defaultColor = 0xff888888;
        selectColor = 0xffffffff;
        radius = DensityUtils.dp2px(context, 3);
        space = DensityUtils.dp2px(context, 5);
    }

    /**
     * Width of the whole row is count diameters plus count-1 gaps. For example, with radius 9 px,
     * space 15 px and count 4, this is 72 + 45 = 117 px.
     */
    public int getDrawWidth() {
        return radius * 2 * count + (count - 1) * space;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With zero or one page, no dots are drawn at all.
        if (count <= 1) return;
        if (LayoutDirectionUtil.isRtl()) {
            // right-to-left: the first dot is drawn at the right end
            int startX = (getWidth() + getDrawWidth()) / 2;
            int cy = getHeight() / 2;

            for (int i = 0; i < count; ++i) {
                paint.setColor(i == currentPosition ? selectColor : defaultColor);
                canvas.drawCircle(startX - (radius * 2 + space) * i - radius, cy, radius, this.paint);
            }
        } else {
            // For a 300 px wide view and the row above, startX is 91, so dot 0 is centered at 100
            // and dot 1 at 133, each step being one diameter plus one gap.
            int startX = (getWidth() - this.getDrawWidth()) / 2;
            int cy = getHeight() / 2;

            for (int i = 0; i < count; ++i) {
                paint.setColor(i == currentPosition ? selectColor : defaultColor);
                canvas.drawCircle(startX + (radius * 2 + space) * i + radius, cy, radius, this.paint);
            }
        }

    }


    @Override
    public void setCount(int count) {
        // This does not invalidate the view. The new count appears on the next redraw, such as the
        // one setCurrentPosition requests.
        this.count = count;
    }

    @Override
    public void setCurrentPosition(int index) {
        this.currentPosition = index;
        this.invalidate();
    }
}
