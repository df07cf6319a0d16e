/*
 * Draws one filled cut-out shape centred in the view at 70% of its shorter side. The colour shows
 * whether the cell is selected, and both setters redraw it.
 */
package com.prisario.photoeditor.myview.editor.cutout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import photo.selfie.beauty.candy.camera.R;

/**
 * A cell of the shape list: draws its {@link CutoutShape}, filled in the theme colour when
 * selected, white otherwise.
 */
public class ShapeView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private CutoutShape shapeEnum = CutoutShape.SHAPE_ONE;
    private boolean select;

    public ShapeView(Context context) {
        this(context, null);
    }

    public ShapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CutoutShape getShapeEnum() {
        return shapeEnum;
    }

    public void setShapeEnum(CutoutShape shapeEnum) {
        this.shapeEnum = shapeEnum;
        invalidate();
    }

    public void setSelect(boolean select) {
        this.select = select;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A 15% inset on each side of the shorter dimension leaves a centred square; for example,
        // a 100 by 80 view gets inset 12, side 56 and the rect (22, 12, 78, 68).
        float inset = Math.min(getWidth(), getHeight()) * 0.15f;
        float side = Math.min(getWidth(), getHeight()) - 2 * inset;
        rect.set((getWidth() - side) / 2, (getHeight() - side) / 2, (getWidth() + side) / 2, (getHeight() + side) / 2);
        // The colour is looked up on every draw, and the paint's default fill style fills the
        // shape.
        paint.setColor(select ? ContextCompat.getColor(getContext(), R.color.this_blue) : 0xFFFFFFFF);
        canvas.drawPath(shapeEnum.getPath(rect), paint);
    }
}
