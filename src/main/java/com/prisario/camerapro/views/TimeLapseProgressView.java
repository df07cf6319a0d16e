/*
 * Draws a ring of 72 short radial ticks that turn the theme color one by one on a self-reposting
 * runnable, about every 41 ms. The tick geometry and toggling are the same as ShutterButton's
 * time-lapse ring. reset stops the ticks and returns all of them to gray, pause only stops them,
 * and start schedules the next tick.
 */
package com.prisario.camerapro.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lb.library.DensityUtils;

import java.util.Arrays;

import photo.selfie.beauty.candy.camera.R;

public class TimeLapseProgressView extends View {
    private Paint mPaint;
    private int mLineCount;
    private int mLineWidth;//线条宽度
    private int mRadius;
    private int mCurrentProgress = 0;
    private int TOTAL_TIME = 3000;
    private int[] lineColors = new int[72];

    private int progressColor;//当前进度颜色
    private int progressBackgroundColor;//进度背景颜色
    private int mCenterX;

    public TimeLapseProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // reset calls pause, which removes runnable; the field initializer has already run, so
        // runnable is set by this point.
        reset();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(DensityUtils.dp2px(context, 1));
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    private void drawLineProgress(Canvas canvas) {
        // 2π/72 gives 5 degrees between ticks. Each tick spans from 6 dp inside the radius out to
        // the radius, starting at the top and going clockwise.
        float angle = (float) (2 * Math.PI / mLineCount);
        float increase = mRadius;
        float decrease = mRadius - mLineWidth;
        for (int index = 0; index < mLineCount; index++) {
            float startX = mCenterX + (float) Math.sin(angle * index) * decrease;
            float startY = mCenterX - (float) Math.cos(angle * index) * decrease;
            float endX = mCenterX + (float) Math.sin(angle * index) * increase;
            float endY = mCenterX - (float) Math.cos(angle * index) * increase;
            mPaint.setColor(lineColors[index]);
            canvas.drawLine(startX, startY, endX, endY, mPaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawLineProgress(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mRadius = Math.min(w, h) / 2;
        mLineWidth = DensityUtils.dp2px(getContext(), 6);
        mCenterX = w / 2;
    }

    public void pause() {
        removeCallbacks(runnable);
    }

    public void reset() {
        pause();
        progressColor = getResources().getColor(R.color.cameracolorPrimary);
        progressBackgroundColor = Color.LTGRAY;
        Arrays.fill(lineColors, Color.LTGRAY);
        mLineCount = lineColors.length;
        mCurrentProgress = 0;
    }

    public void start() {
        // Each call posts the runnable again without checking whether one is already pending.
        postDelayed(runnable, TOTAL_TIME / mLineCount);
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            mCurrentProgress += 1;
            // Progress 1 maps to index 1, so index 0 changes only on the 72nd tick. Toggling
            // clears a lit tick on the next lap.
            int I = mCurrentProgress % mLineCount;
            if (lineColors[I] == progressBackgroundColor) {
                lineColors[I] = progressColor;
            } else {
                lineColors[I] = progressBackgroundColor;
            }
            invalidate();
            postDelayed(this, TOTAL_TIME / mLineCount);
        }
    };
}
