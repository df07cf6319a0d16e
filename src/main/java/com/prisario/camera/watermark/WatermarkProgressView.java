/*
 * A circular indicator drawn according to an integer state. State 0 draws a filled disc with a
 * downward arrow. State 1 draws an empty ring. State 2 draws a ring with a pie slice for the
 * progress fraction. State 3 hides the view. onSizeChanged computes the square area and the stroke
 * width that the draw helpers reuse, and every setter invalidates the view to redraw it.
 */
package com.prisario.camera.watermark;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import styleable.StyleableAttrs;

public class WatermarkProgressView extends View {
	private int state = 0;
	private float progress = 0.0F;
	private Paint progressPaint;
	private Paint textPaint;
	private int arrowColor = -1;
	private int progressColor;
	private RectF circleRect;
	private float strokeWidth;

	public int getState() {
		return this.state;
	}

	public WatermarkProgressView(Context context) {
		this(context, (AttributeSet) null);
	}

	public WatermarkProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Flag 1 is Paint.ANTI_ALIAS_FLAG; the round cap shapes the ends of the arrow strokes.
		this.progressPaint = new Paint(1);
		this.progressPaint.setStrokeCap(Paint.Cap.ROUND);
		this.textPaint = new Paint(1);
		this.textPaint.setTextAlign(Paint.Align.CENTER);
		this.setTextSize(10);
		TypedArray array = context.obtainStyledAttributes(attrs, StyleableAttrs.WatermarkProgressView);
		// Index 1 holds the progress color and index 0 the arrow color; each falls back to its
		// default when the attribute is absent.
		this.progressColor = array.getColor(1, 1711276032);
		this.arrowColor = array.getColor(0, -1);
		array.recycle();
		this.circleRect = new RectF();
	}

	public void setState(int state) {
		if (this.state != state) {
			this.state = state;
			// 8 is View.GONE and 0 is View.VISIBLE, so only state 3 takes the view out of layout.
			// The equality check skips work when the state is unchanged.
			this.setVisibility(state == 3 ? 8 : 0);
			this.invalidate();
		}

	}

	public void setProgress(float progress) {
		this.progress = progress;
		this.invalidate();
	}

	public void setArrowColor(int arrowColor) {
		this.arrowColor = arrowColor;
		this.invalidate();
	}

	public void setProgressColor(int progressColor) {
		this.progressColor = progressColor;
		this.invalidate();
	}

	public void setTextSize(int textSize) {
		// Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the size follows the user's font scale.
		this.textPaint.setTextSize(TypedValue.applyDimension(2, (float) textSize,
				this.getResources().getDisplayMetrics()));
		this.invalidate();
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		// circleRect is the largest square that fits inside the padding, centered on the whole
		// view. E.g. 100×80 with padding 10 on every side gives size 60 and the rect (20, 10, 80,
		// 70).
		int size = Math.min(width - this.getPaddingLeft()
						- this.getPaddingRight(),
				height - this.getPaddingTop() - this.getPaddingBottom());
		this.circleRect.set((float) (width - size) / 2.0F,
				(float) (height - size) / 2.0F, (float) (width + size) / 2.0F,
				(float) (height + size) / 2.0F);
		// The stroke width depends only on the width, e.g. 12 px for a view 144 px wide.
		this.strokeWidth = (float) width / 12.0F;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (3 == this.state) {
			return;
		}
		// The style is reset to FILL on every draw because drawLoading leaves the paint set to
		// STROKE.
		this.progressPaint.setStyle(Paint.Style.FILL);

		float sweep = 0.0F;

		switch (this.state) {
			case 0:
				this.progressPaint.setColor(this.progressColor);

				// The disc radius is half the view width; it ignores padding and circleRect.
				canvas.drawCircle((float) this.getWidth() / 2.0F,
						(float) this.getHeight() / 2.0F,
						(float) this.getWidth() / 2.0F, this.progressPaint);
				this.progressPaint.setColor(this.arrowColor);
				this.drawDefault(canvas);
				return;
			case 1:
				sweep = 0.0F;
				break;
			case 2:
				// progress is a fraction of a full turn, e.g. 0.5 sweeps 180 degrees.
				sweep = this.progress;
				break;
			default:
				return;
		}

		this.drawLoading(canvas, sweep);
	}

	/**
	 * Draws a wedge from the top (270 degrees) clockwise for sweep × 360 degrees, then a ring at
	 * the view's edge. The ring's radius is reduced by half the stroke width so the stroke stays
	 * within width / 2.
	 */
	private void drawLoading(Canvas canvas, float sweep) {
		this.progressPaint.setColor(this.progressColor);
		canvas.drawArc(this.circleRect, 270.0F, sweep * 360.0F, true,
				this.progressPaint);
		this.progressPaint.setStyle(Paint.Style.STROKE);
		this.progressPaint.setStrokeWidth(this.strokeWidth);
		canvas.drawCircle((float) this.getWidth() / 2.0F,
				(float) this.getHeight() / 2.0F,
				(float) this.getWidth() / 2.0F - this.strokeWidth / 2.0F,
				this.progressPaint);
	}

	// Downward arrow in the middle of the view
	private void drawDefault(Canvas canvas) {
		// The stem is 40% of the height and vertically centered. Each head runs from the stem's
		// bottom back up at 45 degrees, half the stem's length in x and in y. E.g. height 100
		// gives a stem from y 30 to y 70, with heads ending at y 50.
		this.progressPaint.setStrokeWidth(this.strokeWidth);
		float centerX = (float) this.getWidth() / 2.0F;
		float arrowLength = (float) this.getHeight() * 0.4F;
		float bottomY = ((float) this.getHeight() + arrowLength) / 2.0F;
		canvas.drawLine(centerX, ((float) this.getHeight() - arrowLength) / 2.0F, centerX,
				bottomY, this.progressPaint);
		arrowLength /= 2.0F;
		canvas.drawLine(centerX, bottomY, centerX - arrowLength, bottomY - arrowLength, this.progressPaint);
		canvas.drawLine(centerX, bottomY, centerX + arrowLength, bottomY - arrowLength, this.progressPaint);
	}
}
