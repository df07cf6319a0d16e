/*
 * A 24 dp icon for one pen option, drawn in one of three shapes chosen by setType: a checker of
 * five squares (0), a ring with a dot (1) or a blurred disc (2). setSelect switches the shared
 * paint between black and the theme blue. setType sets or clears the blur on that same paint, and
 * both methods redraw.
 */
package com.prisario.photoeditor.myview;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.lb.library.DensityUtils;

import photo.selfie.beauty.candy.camera.R;

public class PenParamsIconView extends View {

    /**
     * Shared by all types, so setType must clear the mask filter that type 2 leaves on it.
     */
    private Paint paint;
    private boolean isSelect;
    private int defaultColor = 0xff000000;
    private int themeColor;
    /**
     * Any value other than 0, 1 or 2 draws nothing.
     */
    private int type;
    private RectF rectF;
    private int viewSize;

    public PenParamsIconView(Context context) {
        this(context, null);
    }

    public PenParamsIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PenParamsIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        themeColor = ContextCompat.getColor(context, R.color.this_blue);
        rectF = new RectF();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public boolean isSelect() {
        return this.isSelect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.type == 0) {
            // Cells are a quarter of the size, and the half-cell offset centres the 3×3 grid.
            // Cells where i + j is even are filled, giving the four corners and the centre.
            // Example: 72 px gives 18 px cells with a 9 px offset.
            float cellSize = this.viewSize / 4.0f;
            this.paint.setStyle(Paint.Style.FILL);
            canvas.save();
            canvas.translate(cellSize / 2.0f, cellSize / 2.0f);
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    if ((i + j) % 2 == 0) {
                        this.rectF.set(i * cellSize, j * cellSize, (i + 1) * cellSize, (j + 1) * cellSize);
                        canvas.drawRect(this.rectF, this.paint);
                    }
                }
            }
            canvas.restore();
        } else if (this.type == 1) {
            float radius = this.viewSize / 2.0f;
            // A 4 px stroke on a circle inset 3 px keeps the ring inside the bounds. At 72 px the
            // ring has radius 33 and covers 31..35 from the centre, and the dot has radius 18.
            this.paint.setStrokeWidth(4.0f);
            this.paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(radius, radius, radius - 3.0f, this.paint);
            this.paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(radius, radius, radius / 2.0f, this.paint);
        } else if (this.type == 2) {
            float radius = this.viewSize / 2.0f;
            this.paint.setStrokeWidth(radius);
            this.paint.setStyle(Paint.Style.FILL);
            // The 2 px inset leaves room for the blur set in setType at the edge.
            canvas.drawCircle(radius, radius, radius - 2.0f, this.paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Always 24 dp square, whatever the parent asks. viewSize is set here, so onDraw has no
        // size to work with before the first measure.
        this.viewSize = DensityUtils.dp2px(getContext(), 24);
        setMeasuredDimension(this.viewSize, this.viewSize);
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
        // Only the colour changes here, because onDraw sets each type's style every time it draws.
        this.paint.setColor(isSelect ? this.themeColor : this.defaultColor);
        invalidate();
    }

    public void setType(int type) {
        this.type = type;
        if (type == 0 || type == 1) {
            this.paint.setMaskFilter(null);
        } else if (type == 2) {
            // A 2 dp normal blur softens the edge of the disc.
            this.paint.setMaskFilter(new BlurMaskFilter(DensityUtils.dp2px(getContext(), 2), BlurMaskFilter.Blur.NORMAL));
        }
        invalidate();
    }
}
