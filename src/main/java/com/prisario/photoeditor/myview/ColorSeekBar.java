/*
 * A SeekBar with its stock background, thumb and progress visuals removed, drawn instead as a row
 * of equal-width color cells from a resource array. Progress indexes that array directly, so
 * getColor() returns the selected cell's color. While the caller sets isStartTouch, a slightly
 * wider swatch of the selected color is drawn in the upper half above the selected cell.
 */
package com.prisario.photoeditor.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.lb.library.DensityUtils;

import photo.selfie.beauty.candy.camera.R;

public class ColorSeekBar extends AppCompatSeekBar {
	private Paint paint;
	private int colorWidth;
	private Path path;
	private int[] colors;
	private float colorTop;
	private boolean isStartTouch;
	private int colorOffset;

	public ColorSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackground(null);
		setThumb(null);
		setProgressDrawable(null);
		this.paint = new Paint();
		this.colors = getResources().getIntArray(R.array.photoeditor_text_sticker_color_picker_colors);
		// Progress then runs from 0 to colors.length-1, matching array indices one to one.
		setMax(this.colors.length - 1);
		// One dp in pixels, used as the stroke width and as the margins of the touch swatch.
		this.colorOffset = DensityUtils.dp2px(context, 1.0f);
		this.paint.setStrokeWidth((float) this.colorOffset);
		this.path = new Path();
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		for (int i = 0; i < this.colors.length; i++) {
			Paint paint = this.paint;
			// Cell 0 is not filled with its array color; it draws the stroked path built in
			// onSizeChanged, an outlined box crossed by a diagonal.
			if (i == 0) {
				paint.setStyle(Paint.Style.STROKE);
				this.paint.setColor(-65536);
				canvas.drawPath(this.path, this.paint);
			} else {
				paint.setStyle(Paint.Style.FILL);
				this.paint.setColor(this.colors[i]);
				canvas.drawRect((float) (this.colorWidth * i), this.colorTop, (float) (this.colorWidth * (i + 1)), (float) getHeight(), this.paint);
			}
		}
		if (this.isStartTouch) {
			this.paint.setColor(this.colors[getProgress()]);
			// The swatch overhangs its cell by colorOffset on each side and stops 3*colorOffset
			// above the cells. Example: colorWidth 40, colorOffset 3, progress 2 gives x from 77
			// to 123.
			canvas.drawRect((float) ((getProgress() * this.colorWidth) - this.colorOffset), 0.0f, (float) (((getProgress() + 1) * this.colorWidth) + this.colorOffset), this.colorTop - ((float) (this.colorOffset * 3)), this.paint);
		}
	}

	public int getColor(int index) {
		return this.colors[index];
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Integer division, so leftover pixels stay empty at the right. Example: width 310 with 12
		// colors gives 25px cells and 10px unused.
		this.colorWidth = getWidth() / this.colors.length;
		// Cells occupy the lower half; the upper half is left for the touch swatch.
		this.colorTop = ((float) getHeight()) * 0.5f;
		this.path.moveTo(0.0f, this.colorTop);
		this.path.lineTo((float) (this.colorWidth - 1), this.colorTop);
		this.path.lineTo((float) (this.colorWidth - 1), (float) (getHeight() - 1));
		this.path.lineTo(0.0f, this.colorTop);
		this.path.lineTo(0.0f, (float) (getHeight() - 1));
		this.path.lineTo((float) (this.colorWidth - 1), (float) (getHeight() - 1));
	}

	public void setIsStartTouch(boolean isStartTouch) {
		this.isStartTouch = isStartTouch;
	}

	public int getColor() {
		return this.colors[getProgress()];
	}
}
