/*
 * Outlines a region with two shapes: a solid inner shape at two thirds of the radius and a dashed
 * outer shape at the full radius. The shapes are circles (ROUND) or pairs of full-width horizontal
 * lines (LINE). setParams stores the center and size and rebuilds both paths. show and hide fade
 * both outlines through the OUTLINE_ALPHA property over 200 ms.
 */
package com.prisario.photoeditor.myview;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;

public class BlurRegionView extends View {
    public static final int ROUND = 0;
    public static final int LINE = 1;
    private Path path;
    private Paint paint;
    private Path dashPathPath;
    private Paint dashPathPaint;
    private float centerX;
    private float centerY;
    private ObjectAnimator animator;
    private int type = ROUND;
    /**
     * Starts at 0, so nothing shows until show runs.
     */
    @SuppressLint("AnimatorKeep")
    private int alpha = 0;
    private float radius;
    private float ratio;
    /**
     * Routes the animator to the private int setAlpha, not View.setAlpha(float), so only the two
     * paints fade and the view's own alpha is left alone.
     */
    private static final Property<BlurRegionView, Integer> OUTLINE_ALPHA =
            new Property<BlurRegionView, Integer>(Integer.class, "alpha") {
                @Override
                public Integer get(BlurRegionView view) {
                    return view.alpha;
                }

                @Override
                public void set(BlurRegionView view, Integer value) {
                    view.setAlpha(value.intValue());
                }
            };

    public BlurRegionView(Context context) {
        this(context, null);
    }

    public BlurRegionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BlurRegionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2);
        paint.setAlpha(alpha);

        dashPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dashPathPaint.setStyle(Paint.Style.STROKE);
        dashPathPaint.setColor(Color.WHITE);
        dashPathPaint.setStrokeWidth(2);
        // Dashes of 10 px separated by gaps of 10 px.
        dashPathPaint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
        paint.setAlpha(alpha);
        path = new Path();
        dashPathPath = new Path();
    }

    @SuppressLint("AnimatorKeep")
    private void setAlpha(int alpha) {
        this.alpha = alpha;
        paint.setAlpha(alpha);
        dashPathPaint.setAlpha(alpha);
        invalidate();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
        canvas.drawPath(dashPathPath, dashPathPaint);
    }

    public void setParams(float centerX, float centerY, float ratio) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.ratio = ratio;
        // The radius comes from the current height, so it is zero before layout. Example: a height
        // of 1000 and a ratio of 0.4 give a radius of 200, a solid circle of about 133 and a
        // dashed circle of 200.
        this.radius = getHeight() * ratio / 2;
        setPath();
    }

    public void setType(int type) {
        // Takes effect only when the next setParams rebuilds the paths.
        this.type = type;
    }

    private void setPath() {
        path.reset();
        dashPathPath.reset();
        if (type == ROUND) {
            path.addCircle(this.centerX, this.centerY, 2 * radius / 3, Path.Direction.CW);
            dashPathPath.addCircle(this.centerX, this.centerY, radius, Path.Direction.CW);
        } else {
            // LINE mode draws solid lines at centerY plus and minus two thirds of the radius,
            // across the full width.
            path.moveTo(0, this.centerY - 2 * radius / 3);
            path.lineTo(getWidth(), this.centerY - 2 * radius / 3);
            path.moveTo(0, this.centerY + 2 * radius / 3);
            path.lineTo(getWidth(), this.centerY + 2 * radius / 3);

            dashPathPath.moveTo(0, this.centerY - radius);
            dashPathPath.lineTo(getWidth(), this.centerY - radius);
            dashPathPath.moveTo(0, this.centerY + radius);
            dashPathPath.lineTo(getWidth(), this.centerY + radius);

        }
        invalidate();
    }


    public void show() {
        // Always fades from fully transparent to opaque, whatever the current alpha is.
        animator = ObjectAnimator.ofInt(this, OUTLINE_ALPHA, 0, 255);
        animator.setDuration(200);
        animator.start();
    }

    public void hide() {
        animator = ObjectAnimator.ofInt(this, OUTLINE_ALPHA, 255, 0);
        animator.setDuration(200);
        animator.start();
    }
}
