/*
 * Draws the seek bar track as two rounded bars, one each side of the thumb, with a gap of
 * `padding` that follows the thumb; each bar is filled and then outlined. The fill uses the app's
 * primary colour when the theme flag is set, otherwise a fixed colour. The view forces itself to
 * left-to-right layout and mirrors itself with scaleX in right-to-left locales, so the track math
 * stays left-to-right while the bar still fills from the start side.
 */
package com.prisario.camerapro.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtil;

import photo.selfie.beauty.candy.camera.R;

public class ExposureSeekBar extends AppCompatSeekBar {
    private Paint paint;
    /**
     * Thickness of the track bars in pixels; it is also used as the corner radius of each rounded
     * rect.
     */
    private int lineHigh;
    private RectF rect;
    private int colorPrimary;
    /**
     * Width of the gap around the thumb, split half to each side of its centre.
     */
    private int padding;
    /**
     * Chooses the fill colour in onDraw; set only through updateTheme.
     */
    private boolean isThemeColor;

    public ExposureSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void init(Context context) {
        paint = new Paint();
        paint.setStrokeWidth(1f);
        paint.setStyle(Paint.Style.STROKE);
        colorPrimary = context.getResources().getColor(R.color.cameracolorPrimary);
        padding = DensityUtils.dp2px(context, 20);
        lineHigh = DensityUtils.dp2px(getContext(), 2);
        rect = new RectF();
        // Fixed to left-to-right so the thumb and the bars are always laid out one way;
        // right-to-left is handled by mirroring in layout instead.
        final int id = View.LAYOUT_DIRECTION_LTR;
        setLayoutDirection(id);
    }

    public boolean isThemeColor() {
        return isThemeColor;
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        super.layout(l, t, r, b);
        // The mirror is reapplied on every layout, so it follows the current locale direction
        // without further setup.
        setScaleX(ScreenUtil.isRtl(getContext()) ? -1f : 1f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both bars are inset from the view's two ends by a quarter of the left padding.
        float p = getPaddingLeft() / 4;
        float progress = (float) getProgress() / getMax();
        paint.setColor(this.isThemeColor ? this.colorPrimary : 0x33ffffff);
        paint.setStyle(Paint.Style.FILL);
        // shifts the gap around the thumb so it follows the thumb across the padded track
        float offset = getPaddingLeft() * 2 * (0.5f - progress);
        // Worked case with paddingLeft 20 and padding 20 px at progress 0: offset is 20, so the
        // left bar ends at 0 - 10 + 20 = 10 and the right bar starts at 0 + 10 + 20 = 30, leaving
        // a gap centred on x = 20.
        rect.set(p, (getHeight() - lineHigh) / 2, getWidth() * progress - padding / 2 + offset, (getHeight() + lineHigh) / 2);
        canvas.drawRoundRect(rect, lineHigh, lineHigh, paint);
        rect.set(getWidth() * progress + padding / 2 + offset, (getHeight() - lineHigh) / 2, getWidth() - p, (getHeight() + lineHigh) / 2);
        canvas.drawRoundRect(rect, lineHigh, lineHigh, paint);

        // Second pass over the same two rects, stroked in a fixed colour to outline the filled
        // bars.
        paint.setColor(0x33000000);
        paint.setStyle(Paint.Style.STROKE);
        rect.set(p, (getHeight() - lineHigh) / 2, getWidth() * progress - padding / 2 + offset, (getHeight() + lineHigh) / 2);
        canvas.drawRoundRect(rect, lineHigh, lineHigh, paint);

        rect.set(getWidth() * progress + padding / 2 + offset, (getHeight() - lineHigh) / 2, getWidth() - p, (getHeight() + lineHigh) / 2);
        canvas.drawRoundRect(rect, lineHigh, lineHigh, paint);
    }

    /**
     * Only stores the flag and does not invalidate, so the new colour appears on the next redraw.
     */
    public void updateTheme(boolean isDefaultTheme) {
        this.isThemeColor = isDefaultTheme;
    }
}
