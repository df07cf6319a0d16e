package com.prisario.camera.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * The shutter flash: a black veil over the preview area (set by setTop/setBottom) that fades out
 * when a picture or recording is taken.
 */
public class ShootView extends View {
    private int alpha;
    private ValueAnimator animator;

    public ShootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAnimator() {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(200, 0);
        animator.setDuration(300);
        animator.addUpdateListener(animation -> {
            alpha = (int) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (alpha > 0) {
            canvas.drawColor(Color.argb(alpha, 0, 0, 0));
        }
    }
}
