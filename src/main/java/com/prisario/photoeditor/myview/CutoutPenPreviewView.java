/*
 * A circular preview of the cutout brush: a translucent disc across the view width, with one
 * blurred round dot at its center. The dot's size and softness follow the pen settings. The
 * setters replace the stroke width or blur mask and redraw, while onSizeChanged only stores the
 * dimensions used for centering.
 */
package com.prisario.photoeditor.myview;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lb.library.DensityUtils;

public class CutoutPenPreviewView extends View {
	private Paint paint;
	private Paint bgPaint;
	private int viewWidth;
	private int viewHeight;

	public CutoutPenPreviewView(Context context) {
		this(context, null);
	}

	public CutoutPenPreviewView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CutoutPenPreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.bgPaint = new Paint(1);
		this.bgPaint.setColor(-2145838823);
		this.paint = new Paint(1);
		this.paint.setDither(true);
		this.paint.setColor(-1);
		this.paint.setStrokeCap(Paint.Cap.ROUND);
		this.paint.setStrokeJoin(Paint.Join.ROUND);
		this.paint.setStyle(Paint.Style.STROKE);
		// Default dot size of 30dp plus 5px, kept until setPaintStrokeWidth is called.
		this.paint.setStrokeWidth((float) (DensityUtils.dp2px(getContext(), 30.0f) + 5));
		this.paint.setMaskFilter(new BlurMaskFilter((float) DensityUtils.dp2px(getContext(), 4.0f), BlurMaskFilter.Blur.NORMAL));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The radius comes from the width only; the height only moves the center.
		canvas.drawCircle(((float) this.viewWidth) / 2.0f, ((float) this.viewHeight) / 2.0f, ((float) this.viewWidth) / 2.0f, this.bgPaint);
		// With a round cap, a single point draws as a filled circle whose diameter equals the
		// stroke width; the mask filter blurs its edge.
		canvas.drawPoint(((float) this.viewWidth) / 2.0f, ((float) this.viewHeight) / 2.0f, this.paint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.viewWidth = w;
		this.viewHeight = h;
	}

	public void setPaintStrokeWidth(float paintStrokeWidth) {
		this.paint.setStrokeWidth(paintStrokeWidth);
		invalidate();
	}

	public void setPenBlurDegree(float penBlurDegree) {
		// A new BlurMaskFilter is built on every call; penBlurDegree is used directly as the blur
		// radius in pixels.
		this.paint.setMaskFilter(new BlurMaskFilter(penBlurDegree, BlurMaskFilter.Blur.NORMAL));
		invalidate();
	}
}
