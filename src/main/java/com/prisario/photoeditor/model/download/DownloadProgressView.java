/*
 * A round download indicator drawn entirely in onDraw from an int state: 0 shows a filled circle
 * with a down arrow, 1 a ring alone, 2 a ring with a pie slice sized by progress, and 3 hides the
 * view. Sizes are derived in onSizeChanged, and the circles take their radius from the width
 * alone, so they fit only a square view. Each setter stores its value and invalidates, so a change
 * shows on the next draw.
 */
package com.prisario.photoeditor.model.download;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import photo.selfie.beauty.candy.camera.R;

public class DownloadProgressView extends View {
    private int arrowColor;
    private RectF circleRect;
    /**
     * A fraction from 0 to 1, not a percentage: 0.5 fills half the circle.
     */
    private float progress;
    private Paint progressPaint;
    private int progressColor;
    private float strokeWidth;
    private int state;
    private Paint textPaint;

    public DownloadProgressView(Context context) {
        this(context, null);
    }

    public DownloadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.state = 0;
        this.progress = 0.0f;
        this.arrowColor = -1;
        this.progressPaint = new Paint(1);
        this.progressPaint.setStrokeCap(Paint.Cap.ROUND);
        this.textPaint = new Paint(1);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        setTextSize(10);
        this.progressColor = context.getResources().getColor(R.color.this_blue);
        this.circleRect = new RectF();
    }

    public int getState() {
        return this.state;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (3 != this.state) {
            // FILL is reset on every frame because drawLoading leaves the paint in STROKE style.
            this.progressPaint.setStyle(Paint.Style.FILL);
            float drawProgress;
            if (this.state == 0) {
                this.progressPaint.setColor(this.progressColor);
                canvas.drawCircle(((float) getWidth()) / 2.0f, ((float) getHeight()) / 2.0f, ((float) getWidth()) / 2.0f, this.progressPaint);
                this.progressPaint.setColor(this.arrowColor);
                drawDefault(canvas);
            } else if (1 == this.state) {
                // State 1 passes a zero sweep, so progress is ignored until state 2.
                drawProgress = 0.0f;
                drawLoading(canvas, drawProgress);
            } else if (2 == this.state) {
                drawProgress = this.progress;
                drawLoading(canvas, drawProgress);
            }
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        // This value is the side of the largest centred square inside the padding: a 100 by 80
        // view without padding gives 80 and a circleRect from 10,0 to 90,80.
        int radius = Math.min((width - getPaddingLeft()) - getPaddingRight(), (height - getPaddingTop()) - getPaddingBottom());
        this.circleRect.set(((float) (width - radius)) / 2.0f, ((float) (height - radius)) / 2.0f, ((float) (width + radius)) / 2.0f, ((float) (height + radius)) / 2.0f);
        // Stroke width scales with the view: a view 120 px wide gets 10 px strokes.
        this.strokeWidth = ((float) width) / 12.0f;
    }

    private void drawDefault(Canvas canvas) {
        this.progressPaint.setStrokeWidth(this.strokeWidth);
        // The shaft is centred and spans 40% of the height; each arrowhead stroke runs at 45
        // degrees, half the shaft long in x and in y. For a view 100 px tall the shaft runs from y
        // 30 to 70 and the head lines end 20 px to each side at y 50.
        float width = ((float) getWidth()) / 2.0f;
        float height = ((float) getHeight()) * 0.4f;
        float y1 = (((float) getHeight()) + height) / 2.0f;
        canvas.drawLine(width, (((float) getHeight()) - height) / 2.0f, width, y1, this.progressPaint);
        height /= 2.0f;
        canvas.drawLine(width, y1, width - height, y1 - height, this.progressPaint);
        canvas.drawLine(width, y1, width + height, y1 - height, this.progressPaint);
    }

    private void drawLoading(Canvas canvas, float realProgess) {
        this.progressPaint.setColor(this.progressColor);
        this.progressPaint.setAlpha(178);
        // The slice starts at 270 degrees, the top, and sweeps clockwise 360 times progress;
        // useCenter makes it a pie wedge, drawn at alpha 178 of 255.
        canvas.drawArc(this.circleRect, 270.0f, 360.0f * realProgess, true, this.progressPaint);
        this.progressPaint.setStyle(Paint.Style.STROKE);
        this.progressPaint.setStrokeWidth(this.strokeWidth);
        this.progressPaint.setAlpha(255);
        // The ring radius is inset by half the stroke so that the stroke stays inside the view's
        // width.
        canvas.drawCircle(((float) getWidth()) / 2.0f, ((float) getHeight()) / 2.0f, (((float) getWidth()) / 2.0f) - (this.strokeWidth / 2.0f), this.progressPaint);
    }

    public void setArrowColor(int arrowColor) {
        this.arrowColor = arrowColor;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setProgressColor(int loadingColor) {
        this.progressColor = loadingColor;
        invalidate();
    }

    public void setState(int state) {
        // Repeated calls with the same state do nothing; state 3 sets visibility 8 (GONE) and any
        // other state sets 0 (VISIBLE).
        if (this.state != state) {
            this.state = state;
            setVisibility(state == 3 ? 8 : 0);
            invalidate();
        }
    }

    public void setTextSize(int textSizeInSp) {
        // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the size follows the user's font scale.
        this.textPaint.setTextSize(TypedValue.applyDimension(2, (float) textSizeInSp, getResources().getDisplayMetrics()));
        invalidate();
    }
}
