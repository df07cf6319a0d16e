/*
 * Seek bar that paints a decrease icon at its left edge and an increase icon at its right edge
 * over the normal bar. Both icons are square and sized to the smaller view dimension whenever the
 * size changes.
 */
package net.prisario.camera.widget;

import android.content.Context;
import android.graphics.Canvas;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;
import androidx.appcompat.widget.AppCompatSeekBar;
import android.util.AttributeSet;

import photo.selfie.beauty.candy.camera.R;

public class ExposureSeekBar extends AppCompatSeekBar {

	private VectorDrawableCompat increaseIcon;
	private VectorDrawableCompat decreaseIcon;

	public ExposureSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		increaseIcon = VectorDrawableCompat.create(getResources(), R.drawable.vector_exposure_increase, null);
		decreaseIcon = VectorDrawableCompat.create(getResources(), R.drawable.vector_exposure_decrease, null);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		decreaseIcon.draw(canvas);
		// save and restore keep the translation from affecting anything drawn later on the same
		// canvas.
		canvas.save();
		canvas.translate(getWidth() - increaseIcon.getIntrinsicWidth(), 0);
		increaseIcon.draw(canvas);
		canvas.restore();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// For a 600 by 48 bar, both icons get 48 by 48 bounds.
		int size = Math.min(h, w);
		increaseIcon.setBounds(0, 0, size, size);
		decreaseIcon.setBounds(0, 0, size, size);
	}
}
