/*
 * Seek bar that can draw its progress as a bar running from the middle of the track out to the
 * current value, for settings on either side of a centre. In that mode onDraw paints a copy of the
 * original progress drawable as the track, then a solid colour bar between the centre and the
 * progress, then the thumb. With the mode off it draws as a normal seek bar. Only the attribute
 * constructor creates the drawables and turns the mode on, so the single-argument constructor
 * starts in normal mode.
 */
package com.prisario.photoeditor.photoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import androidx.appcompat.widget.AppCompatSeekBar;
import android.util.AttributeSet;

import app.res.ColorRes;

import com.lb.library.DensityUtils;

public class DoubleOriSeekBar extends AppCompatSeekBar {
    private Drawable progressDrawable;
    private Drawable backgroundDrawable;
    private int progressDrawableHeight;
    private boolean isDoubleOri;

    public DoubleOriSeekBar(Context context) {
        super(context);
    }

    public DoubleOriSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A new instance made from the drawable's constant state, so setting its bounds here does
        // not move the superclass's own progress drawable.
        backgroundDrawable = getProgressDrawable().getConstantState().newDrawable();
        progressDrawable = new ColorDrawable(context.getResources().getColor(ColorRes.this_blue));
        progressDrawableHeight = DensityUtils.dp2px(context, 2f);
        // The bar is 2dp when that matches the default drawable's intrinsic height, otherwise 3dp.
        if (getProgressDrawable().getIntrinsicHeight() != progressDrawableHeight) {
            progressDrawableHeight = DensityUtils.dp2px(context, 3f);
        }
        isDoubleOri = true;
    }
    public boolean getDoubleOri() {
        return isDoubleOri;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        if (isDoubleOri) {
            int width = getWidth() - getPaddingRight() - getPaddingLeft();
            int top = (getHeight() - progressDrawableHeight) / 2;
            // When the heights differ, the track fills the whole view height; otherwise it is a
            // band of the bar's height centred vertically.
            if (getProgressDrawable().getIntrinsicHeight() != progressDrawableHeight) {
                backgroundDrawable.setBounds(getPaddingLeft(), 0, getPaddingLeft() + width, getHeight());
            } else {
                backgroundDrawable.setBounds(getPaddingLeft(), top, getPaddingLeft() + width, top + progressDrawableHeight);
            }
            backgroundDrawable.draw(canvas);
            // The progress bar grows from the center towards either side
            float temp = getProgress() / (float) getMax();
            // Example: width 200, max 100 and progress 75 give temp 0.75 and a bar from 100 to 150
            // past the left padding; progress 25 gives a bar from 50 to 100.
            if (getProgress() > (getMax() / 2)) {
                progressDrawable.setBounds(getPaddingLeft() + (width / 2), top, getPaddingLeft() + (int) (temp * width), top + progressDrawableHeight);
            } else {
                progressDrawable.setBounds(getPaddingLeft() + (int) (temp * width), top, getPaddingLeft() + (width / 2), top + progressDrawableHeight);
            }
            progressDrawable.draw(canvas);
            if (getThumb() != null) {
                // Saving and restoring keeps the translation from leaking into later drawing.
                int ct = canvas.save();
                canvas.translate(getPaddingRight() - getThumbOffset(), getPaddingTop());
                getThumb().draw(canvas);
                canvas.restoreToCount(ct);
            }
        } else {
            super.onDraw(canvas);
        }
    }

    public void setDoubleOri(boolean doubleOri) {
        isDoubleOri = doubleOri;
    }
}
