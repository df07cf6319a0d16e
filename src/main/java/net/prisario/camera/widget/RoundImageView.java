/*
 * Draws the image into an offscreen layer, then clears with DST_OUT an even-odd path made of the
 * view rectangle and an inner circle, so only the circle keeps its pixels. When the border color
 * is white, a translucent white ring is stroked at the edge. onSizeChanged rebuilds the path for
 * each new size.
 */
package net.prisario.camera.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import androidx.appcompat.widget.AppCompatImageView;
import android.util.AttributeSet;

import styleable.StyleableAttrs;

/**
 * 圆形图片
 * 
 */
public class RoundImageView extends AppCompatImageView {

	private PorterDuffXfermode porterDuffXfermode;
	private Paint paint;
	private Path path;
	private int mBorderColor;
	private float mBorderWidth;

	public RoundImageView(Context context) {
		this(context, null);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Attribute index 0 is read as the border color, default white, and index 1 as the border
		// width, default 0.
		TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.RoundImageView, defStyle, 0);
		mBorderColor = a.getColor(0, Color.WHITE);
		mBorderWidth = a.getDimension(1, 0);
		a.recycle();
		init();
	}

	private void init() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(mBorderWidth);
		paint.setColor(Color.WHITE);
		porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
		path = new Path();
		path.setFillType(Path.FillType.EVEN_ODD);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The layer confines DST_OUT to the view's own pixels, so whatever lies behind the view is
		// not erased.
		int saveCount = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
		super.onDraw(canvas);
		paint.setXfermode(porterDuffXfermode);
		paint.setStyle(Paint.Style.FILL);
		paint.setAlpha(255);
		canvas.drawPath(path, paint);
		// The ring is drawn only while the border color is white, and always with the white paint
		// at alpha 165.
		if (mBorderColor == Color.WHITE) {
			paint.setXfermode(null);
			paint.setStyle(Paint.Style.STROKE);
			paint.setAlpha(165);
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, (getWidth() - mBorderWidth) / 2, paint);
		}
		canvas.restoreToCount(saveCount);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		path.reset();
		// The even-odd fill of circle plus rectangle covers only the area outside the circle; its
		// radius comes from the height, less the border width.
		path.addCircle(w / 2f, h / 2f, h / 2f - mBorderWidth, Path.Direction.CCW);
		path.addRect(0, 0, w, h, Path.Direction.CCW);
	}

	public void setBorderColor(int color) {
		if (mBorderColor != color) {
			mBorderColor = color;
			invalidate();
		}
	}

}
