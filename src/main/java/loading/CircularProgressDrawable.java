/*
 * Draws a spinning arc as a loading indicator. A repeating ValueAnimator feeds an angle into
 * currentAngle and invalidates. draw rotates the canvas by that angle around the center of the
 * bounds before ArcState paints the arc. Nothing is drawn until start sets running, and stop
 * clears the flag, resets the angle and redraws blank. The constructor fills ArcState through the
 * public setters and builds the animator without starting it.
 */
package loading;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public class CircularProgressDrawable extends Drawable implements Animatable {

    private static final Interpolator INTERPOLATOR = new LinearInterpolator();
    private final ArcState arcState = new ArcState();

    private Animator animator;
    private float currentAngle;
    private boolean running;

    public CircularProgressDrawable() {
        // setStrokeWidthAnimated sets the paint's line width to 3, while setStrokeWidth stores 11
        // as ArcState's radiusOffset. Together they give an arc radius of 11 + 3/2 = 12.5 units
        // around the center.
        setStrokeWidthAnimated(3);
        setStrokeWidth(11.0f);
        setStrokeCap(Cap.ROUND);
        setColor(Color.BLUE);
        setArcRange(0, 0.8f);
        startAnimator();
    }

    private void startAnimator() {
        // Integer steps from 0 to 360 over 1000 ms, linear and restarting forever, give one full
        // turn per second. A repeat count of -1 is ValueAnimator.INFINITE.
        ValueAnimator animator = ValueAnimator.ofInt(0, 360);
        animator.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setCurrentAngle(((Integer) animation.getAnimatedValue()).intValue());
                invalidateSelf();
            }
        });
        animator.setRepeatCount(-1);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setInterpolator(INTERPOLATOR);
        animator.setDuration(1000L);
        this.animator = animator;
    }

    void setCurrentAngle(int angle) {
        currentAngle = angle;
    }

    public void setStrokeWidth(float width) {
        arcState.setRadiusOffset(width);
        invalidateSelf();
    }

    public void setColor(int color) {
        arcState.setColor(color);
        invalidateSelf();
    }

    public void setArcRange(float start, float end) {
        arcState.setStartFraction(start);
        arcState.setEndFraction(end);
        invalidateSelf();
    }


    public void draw(Canvas canvas) {
        // Drawing is gated by the running flag, not by the animator's state, so a stopped drawable
        // paints nothing.
        if (this.running) {
            Rect bounds = getBounds();
            // save and restore keep the rotation from carrying over to whatever the canvas draws
            // next.
            canvas.save();
            canvas.rotate(this.currentAngle, bounds.exactCenterX(), bounds.exactCenterY());
            this.arcState.draw(canvas, bounds);
            canvas.restore();
        }
    }

    public void setStrokeCap(Cap strokeCap) {
        arcState.setStrokeCap(strokeCap);
        invalidateSelf();
    }

    public void setStrokeWidthAnimated(float width) {
        arcState.setStrokeWidth(width);
        invalidateSelf();
    }

    public int getAlpha() {
        return arcState.getAlpha();
    }

    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public boolean isRunning() {
        // Reads the animator's state, not the running flag that draw uses.
        return animator.isRunning();
    }

    public void setAlpha(int alpha) {
        arcState.setAlpha(alpha);
        invalidateSelf();
    }

    public void setColorFilter(ColorFilter colorFilter) {
        arcState.setColorFilter(colorFilter);
        invalidateSelf();
    }


    public void start() {
        // Cancelling first ends any current run before the flag is set and the animation starts
        // again.
        animator.cancel();
        running = true;
        animator.start();
    }


    public void stop() {
        animator.cancel();
        running = false;
        // Resetting the angle and invalidating makes the next draw, now gated off, clear the
        // spinner.
        setCurrentAngle(0);
        invalidateSelf();
    }

    private static class ArcState {
        float radiusOffset;
        /**
         * Reused on every draw so no rectangle is allocated per frame.
         */
        final RectF arcRect = new RectF();
        final Paint paint = new Paint();

        float startFraction = 0;
        float endFraction = 0.8f;
        float strokeWidth = 5;

        ArcState() {
            paint.setStrokeCap(Cap.ROUND);
            paint.setAntiAlias(true);
            paint.setStyle(Style.STROKE);
            // Starting color, which the outer constructor's setColor overwrites.
            paint.setColor(-16776961);
        }

        void draw(Canvas canvas, Rect bounds) {
            float actualRadius;
            RectF arcRectF = this.arcRect;
            // A positive radiusOffset fixes the radius: offset 11 with stroke 3 gives 12.5.
            // Otherwise the arc fills the bounds: 100x80 with stroke 3 gives 40 - 1.5 = 38.5,
            // which keeps the stroke inside.
            if (radiusOffset > 0) {
                actualRadius = this.radiusOffset + this.strokeWidth / 2.0f;
            } else {
                actualRadius = (Math.min(bounds.width(), bounds.height()) / 2.0f) - (this.strokeWidth / 2.0f);
            }
            arcRectF.set(bounds.centerX() - actualRadius, bounds.centerY() - actualRadius, bounds.centerX() + actualRadius, bounds.centerY() + actualRadius);
            // Fractions map to degrees. A range of 0 to 0.8 starts at 0 and sweeps 288 degrees,
            // leaving a gap that the rotation makes spin.
            float start = startFraction * 360;
            canvas.drawArc(arcRectF, start, (endFraction * 360) - start, false, this.paint);
        }

        int getAlpha() {
            return paint.getAlpha();
        }

        void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        void setRadiusOffset(float offset) {
            radiusOffset = offset;
        }

        void setColor(int color) {
            paint.setColor(color);
        }

        void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        void setEndFraction(float end) {
            endFraction = end;
        }

        void setStartFraction(float start) {
            startFraction = start;
        }

        void setStrokeCap(Cap strokeCap) {
            paint.setStrokeCap(strokeCap);
        }

        void setStrokeWidth(float width) {
            strokeWidth = width;
            paint.setStrokeWidth(width);
        }
    }
}
