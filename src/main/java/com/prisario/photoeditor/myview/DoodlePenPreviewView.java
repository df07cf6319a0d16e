/*
 * The same preview as the cutout brush but without blur: a translucent disc with a sharp round dot
 * showing the doodle pen size. The dot's diameter can be set in pixels or as a progress value
 * scaled to the view width.
 */
package com.prisario.photoeditor.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lb.library.DensityUtils;

public class DoodlePenPreviewView extends View {
	private Paint paint;
	private Paint bgPaint;
	private int viewWidth;
	private int viewHeight;

	public DoodlePenPreviewView(Context context) {
		this(context, null);
	}

	public DoodlePenPreviewView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DoodlePenPreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.bgPaint = new Paint(1);
		this.bgPaint.setColor(-2145838823);
		this.paint = new Paint(1);
		this.paint.setDither(true);
		this.paint.setColor(-1);
		this.paint.setStrokeCap(Paint.Cap.ROUND);
		this.paint.setStrokeJoin(Paint.Join.ROUND);
		this.paint.setStyle(Paint.Style.STROKE);
		this.paint.setStrokeWidth((float) (DensityUtils.dp2px(getContext(), 30.0f) + 5));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawCircle(((float) this.viewWidth) / 2.0f, ((float) this.viewHeight) / 2.0f, ((float) this.viewWidth) / 2.0f, this.bgPaint);
		// A point with a round cap renders as a solid circle whose diameter is the stroke width.
		canvas.drawPoint(((float) this.viewWidth) / 2.0f, ((float) this.viewHeight) / 2.0f, this.paint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.viewWidth = w;
		this.viewHeight = h;
	}

	/**
	 * Maps progress 0 to 100 onto 10% to 90% of the view width. Example: width 200 at progress 50
	 * gives 20 + 80 = 100px. Before layout, viewWidth is 0 and so is the result.
	 */
	public void setPaintStrokeProgress(float paintStrokeWidth) {
		this.paint.setStrokeWidth((0.1f * ((float) this.viewWidth)) + ((((float) this.viewWidth) * 0.8f) * paintStrokeWidth) / 100.0f);
		invalidate();
	}

	public void setPaintStrokeWidth(float paintStrokeWidth) {
		this.paint.setStrokeWidth(paintStrokeWidth);
		invalidate();
	}
}
