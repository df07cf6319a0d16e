/*
 * Overlay for the camera preview that can draw a rule-of-thirds grid and a focus ring at the touch
 * point. onFocusTouch shows a white ring and starts an animator that counts from 56 dp down to 36
 * dp over one second, with updates going to FocusUpdateListener. isFocusSuccess turns the ring
 * green or white. The view itself is the Runnable that hides the ring, posted 5 s after a touch or
 * 300 ms after a result.
 */
package net.prisario.camera.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lb.library.DensityUtils;

import net.prisario.camera.common.utils.CameraSettings;

public class DrawView extends View implements Runnable {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean isFocusing;
	private float focusX, focusY;
	int focusRadius;
	private int focusStokeWidth;
	private int focusColor;
	private ValueAnimator focusValueAnimator;

	public DrawView(Context context, AttributeSet attrs) {
		super(context, attrs);

		paint.setColor(Color.WHITE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStyle(Paint.Style.STROKE);
		isFocusing = false;
		focusStokeWidth = DensityUtils.dp2px(context, 2);
		focusValueAnimator = ValueAnimator.ofInt(DensityUtils.dp2px(context, 56), DensityUtils.dp2px(context, 36));
		focusValueAnimator.setDuration(1000);
		focusValueAnimator.addUpdateListener(new FocusUpdateListener(this));
	}

	public void cancelFocus() {
		run();

	}

	public void isFocusSuccess(boolean isSuccess) {
		this.focusColor = isSuccess ? Color.GREEN : Color.WHITE;
		this.invalidate();
		// Replaces the pending 5 s hide from the touch with a shorter 300 ms one.
		removeCallbacks(this);
		postDelayed(this, 300);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (CameraSettings.getInstance().isGridLineEnabled()) {
			paint.setColor(Color.WHITE);
			paint.setAlpha(126);
			// The grid uses half the focus stroke at about half opacity, so it stays fainter than
			// the ring.
			paint.setStrokeWidth(focusStokeWidth / 2);
			float startX = 0;
			float startY = 0;
			float height = getHeight() - startY;
			float width = getWidth() - startX;
			// Lines sit at thirds of each side. For a width of 900 the vertical lines fall at x =
			// 300 and x = 600.
			canvas.drawLine(startX + width / 3.0f, startY, startX + width / 3.0f, startY + height, paint);
			canvas.drawLine(startX + 2 * width / 3.0f, startY, startX + 2 * width / 3.0f, startY + height, paint);
			canvas.drawLine(startX, startY + height / 3.0f, startX + width, startY + height / 3.0f, paint);
			canvas.drawLine(startX, startY + 2 * height / 3.0f, startX + width, startY + 2 * height / 3.0f, paint);
		}
		if (isFocusing) {
			paint.setAlpha(255);
			paint.setColor(focusColor);
			paint.setStrokeWidth(focusStokeWidth);
			canvas.drawCircle(focusX, focusY, focusRadius, paint);
		}
	}

	public void onFocusTouch(float eventX, float eventY) {
		focusX = eventX;
		focusY = eventY;
		isFocusing = true;
		focusColor = Color.WHITE;
		isFocusing = true;
		invalidate();
		// Cancelling first lets a new tap restart the animation from its first value instead of
		// continuing an old run.
		if (focusValueAnimator.isRunning() || focusValueAnimator.isStarted()) {
			focusValueAnimator.cancel();
		}
		focusValueAnimator.start();
		// Only the latest touch's timeout stays pending, so an earlier tap cannot hide a newer
		// ring.
		removeCallbacks(this);
		postDelayed(this, 5000);
	}

	@Override
	public void run() {
		removeCallbacks(this);
		isFocusing = false;
		invalidate();
	}
}
