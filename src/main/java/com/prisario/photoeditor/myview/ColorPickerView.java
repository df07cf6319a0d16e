/*
 * A draggable loupe that samples colors from a bitmap the caller supplies. A touch drag moves
 * currentPoint by the finger's relative movement rather than jumping to the finger. checkPoint
 * then clamps the point to the view, and getColorByPoint reads the pixel there, updates
 * pickerColor and lightColor, and notifies the listener. onDraw renders a band in the sampled
 * color, framed by a contrasting outline and crosshair. Until setCurrentBitmap is called, the null
 * bitmap makes getPixel throw inside the try, so pickerColor keeps its last value.
 */
package com.prisario.photoeditor.myview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.graphics.ColorUtils;

import com.lb.library.DensityUtils;

public class ColorPickerView extends View {
	private Paint paint;
	/**
	 * Outer ring radius in pixels (40dp); the colored band and the inner outline are placed
	 * relative to it.
	 */
	private int radius;
	/**
	 * Outer end of each crosshair tick, measured from the center; ticks start 2dp out so the exact
	 * center stays clear.
	 */
	private int line;
	private Point currentPoint;
	/**
	 * Finger position from the previous event, so each move adds only the delta to currentPoint.
	 */
	private Point lastPoint;
	private int pickerColor;
	/**
	 * True when pickerColor's luminance is at least 0.5; onDraw uses it to pick an outline color
	 * that contrasts with the sample.
	 */
	private boolean lightColor;
	private int viewWidth;
	private int viewHeight;
	private Bitmap currentBitmap;
	private OnColorPickerChangeListener onColorPickerChangeListener;

	public ColorPickerView(Context context) {
		this(context, null);
	}

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.radius = DensityUtils.dp2px(context, 40.0f);
		this.line = DensityUtils.dp2px(context, 6.0f);
		this.paint = new Paint(1);
		this.paint.setStyle(Paint.Style.STROKE);
		this.currentPoint = new Point();
		this.lastPoint = new Point();
	}

	public interface OnColorPickerChangeListener {
		void onColorPicker(int i);

		void onColorPickerEnd();
	}

	private void checkPoint() {
		if (this.currentPoint.x < 0) {
			this.currentPoint.x = 0;
		}
		if (this.currentPoint.x > this.viewWidth) {
			this.currentPoint.x = this.viewWidth;
		}
		if (this.currentPoint.y < 0) {
			this.currentPoint.y = 0;
		}
		if (this.currentPoint.y > this.viewHeight) {
			this.currentPoint.y = this.viewHeight;
		}
	}

	/**
	 * A read of 0, whether a transparent pixel or a caught failure, leaves pickerColor unchanged,
	 * so dragging over empty areas keeps the last real color. The listener is still called on
	 * every sample, even if the color did not change.
	 */
	private void getColorByPoint() {
		int colorTemp = 0;
		try {
			colorTemp = this.currentBitmap.getPixel(this.currentPoint.x, this.currentPoint.y);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (colorTemp != 0) {
			this.pickerColor = colorTemp;
		}
		this.lightColor = ((double) ColorUtils.calculateLuminance(this.pickerColor)) >= 0.5d;
		if (this.onColorPickerChangeListener != null) {
			this.onColorPickerChangeListener.onColorPicker(this.pickerColor);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		this.paint.setColor(this.pickerColor);
		this.paint.setStrokeWidth((float) DensityUtils.dp2px(getContext(), 10.0f));
		// The 10dp stroke centered at radius-5dp fills the band from radius-10dp to radius; with
		// radius 40dp that is 30dp to 40dp, which the two 2dp outlines below frame exactly.
		canvas.drawCircle((float) this.currentPoint.x, (float) this.currentPoint.y, (float) (this.radius - DensityUtils.dp2px(getContext(), 5.0f)), this.paint);
		this.paint.setColor(this.lightColor ? -16777216 : -1);
		this.paint.setStrokeWidth((float) DensityUtils.dp2px(getContext(), 2.0f));
		canvas.drawCircle((float) this.currentPoint.x, (float) this.currentPoint.y, (float) this.radius, this.paint);
		canvas.drawCircle((float) this.currentPoint.x, (float) this.currentPoint.y, (float) (this.radius - DensityUtils.dp2px(getContext(), 10.0f)), this.paint);
		canvas.drawLine((float) this.currentPoint.x, ((float) this.currentPoint.y) - DensityUtils.dp2px(getContext(), 2.0f), (float) this.currentPoint.x, (float) (this.currentPoint.y - this.line), this.paint);
		canvas.drawLine((float) this.currentPoint.x, ((float) this.currentPoint.y) + DensityUtils.dp2px(getContext(), 2.0f), (float) this.currentPoint.x, (float) (this.currentPoint.y + this.line), this.paint);
		canvas.drawLine(((float) this.currentPoint.x) - DensityUtils.dp2px(getContext(), 2.0f), (float) this.currentPoint.y, (float) (this.currentPoint.x - this.line), (float) this.currentPoint.y, this.paint);
		canvas.drawLine(((float) this.currentPoint.x) + DensityUtils.dp2px(getContext(), 2.0f), (float) this.currentPoint.y, (float) (this.currentPoint.x + this.line), (float) this.currentPoint.y, this.paint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.viewWidth = w;
		this.viewHeight = h;
		this.currentPoint.x = w / 2;
		this.currentPoint.y = h / 2;
		getColorByPoint();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Action 0 (ACTION_DOWN) records the start and falls into 2 (ACTION_MOVE) with a zero
		// delta, so a fresh touch resamples without moving the loupe.
		switch (event.getAction()) {
			case 0:
				this.lastPoint.x = (int) event.getX();
				this.lastPoint.y = (int) event.getY();
				// falls through to move handling
			case 2:
				// Example: loupe at (100,100), finger moves from (50,50) to (60,45), so the loupe
				// goes to (110,95).
				this.currentPoint.x += ((int) event.getX()) - this.lastPoint.x;
				this.currentPoint.y += ((int) event.getY()) - this.lastPoint.y;
				this.lastPoint.x = (int) event.getX();
				this.lastPoint.y = (int) event.getY();
				checkPoint();
				getColorByPoint();
				break;
			// ACTION_UP and ACTION_CANCEL only report the end; the color was already delivered
			// during the moves.
			case 1:
			case 3:
				if (this.onColorPickerChangeListener != null) {
					this.onColorPickerChangeListener.onColorPickerEnd();
					break;
				}
				break;
		}
		// Every event is consumed and triggers a redraw, including ones that changed nothing.
		invalidate();
		return true;
	}

	public void setCurrentBitmap(Bitmap currentBitmap) {
		this.currentBitmap = currentBitmap;
	}

	public void reset() {
		// Clearing first means a 0 read at the center leaves the color at 0 instead of keeping the
		// previous pick.
		this.pickerColor = 0;
		this.currentPoint.x = this.viewWidth / 2;
		this.currentPoint.y = this.viewHeight / 2;
		getColorByPoint();
		invalidate();
	}

	public void setOnColorPickerChangeListener(OnColorPickerChangeListener onColorPickerChangeListener) {
		this.onColorPickerChangeListener = onColorPickerChangeListener;
	}
}
