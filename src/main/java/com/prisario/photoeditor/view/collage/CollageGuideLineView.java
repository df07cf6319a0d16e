/*
 * A dashed-outline overlay bound to a CollageView. bindCollageView links the two both ways: this
 * view keeps the collage so it can read its items, and registers itself so the collage can reach
 * it. onDraw draws only while the collage reports that it is adjusting, outlining each item's
 * bounds moved into this view's coordinates.
 */
package com.prisario.photoeditor.view.collage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lb.library.DensityUtils;

/**
 * Lies over the collage and outlines its cells with dashed lines while a padding, space or
 * radius slider is dragged, so the new layout can be seen.
 */
public class CollageGuideLineView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private CollageView collageView;

    public CollageGuideLineView(Context context) {
        this(context, null);
    }

    public CollageGuideLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Dashes 4 dp long with 4 dp gaps.
        float dash = DensityUtils.dp2px(context, 4);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DensityUtils.dp2px(context, 1));
        paint.setColor(0xffffffff);
        paint.setPathEffect(new DashPathEffect(new float[]{dash, dash}, 0));
    }

    public void bindCollageView(CollageView collageView) {
        this.collageView = collageView;
        collageView.setGuideLineView(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (collageView == null || !collageView.isAdjusting()) {
            return;
        }
        // Both views lie in the same parent; the cells are moved by the difference of origins.
        float dx = collageView.getLeft() - getLeft();
        float dy = collageView.getTop() - getTop();
        // For example, with the collage at left 20 and this view at left 0, every cell outline is
        // drawn 20 px further right.
        for (CollageItem item : collageView.getItems()) {
            // The bounds are copied into a reused rect, so the offset never changes the item's own
            // bounds.
            rect.set(item.getBounds());
            rect.offset(dx, dy);
            canvas.drawRect(rect, paint);
        }
    }
}
