/*
 * A compact pen-size picker with three circular buttons of equal size, small, normal and big,
 * right-aligned in a row. Each button draws its own copy of one layered drawable, with the inner
 * layer inset by a different amount. Folding slides all three to the right edge and fades out
 * every button except the chosen one. Tapping while folded unfolds the row. Tapping a size while
 * unfolded selects it, folds, recolours and notifies the listener. Fold state is read from the
 * buttons' alpha rather than stored, and child order must match the index: 0 small, 1 normal, 2
 * big.
 */
package com.prisario.photoeditor.myview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lb.library.DensityUtils;

import photo.selfie.beauty.candy.camera.R;

public class SizeView extends FrameLayout implements View.OnClickListener {
    private ImageView mSmallView;
    private ImageView mNormalView;
    private ImageView mBigView;
    private LayerDrawable mSmallDrawable;
    private LayerDrawable mNormalDrawable;
    private LayerDrawable mBigDrawable;
    private int mViewSize;
    private ObjectAnimator[] moveAnimations;
    private ObjectAnimator[] alphaAnimations;
    private int mCurrentIndex;//0 small 1 normal 2 big
    private OnSizeChangedListener onSizeChangedListener;
    private int mCurrentColor;

    public SizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewSize = DensityUtils.dp2px(context, 28f);
        mSmallView = new ImageView(context);
        FrameLayout.LayoutParams small_params = new FrameLayout.LayoutParams(mViewSize, mViewSize);
        small_params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        // Right margins of 0, 1.2 and 2.4 times the button size lay the row out from right to
        // left, with a gap of 0.2 buttons between neighbours.
        small_params.rightMargin = 0;
        mSmallView.setLayoutParams(small_params);
        mSmallDrawable = (LayerDrawable) androidx.core.content.ContextCompat.getDrawable(context, R.drawable.doodle_pen_size_drawable);
        int p1 = DensityUtils.dp2px(context, 11f);
        // Layer 1 is the coloured dot: a 28dp button inset 11dp on each side leaves a 6dp dot,
        // against 10dp for normal (9dp inset) and 14dp for big (7dp inset).
        mSmallDrawable.setLayerInset(1, p1, p1, p1, p1);
        mSmallView.setImageDrawable(mSmallDrawable);
        mSmallView.setOnClickListener(this);


        mNormalView = new ImageView(context);
        FrameLayout.LayoutParams normal_params = new FrameLayout.LayoutParams(mViewSize, mViewSize);
        normal_params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        normal_params.rightMargin = (int) (mViewSize * 1.2f);
        mNormalView.setLayoutParams(normal_params);
        mNormalDrawable = (LayerDrawable) androidx.core.content.ContextCompat.getDrawable(context, R.drawable.doodle_pen_size_drawable);
        int p2 = DensityUtils.dp2px(context, 9f);
        mNormalDrawable.setLayerInset(1, p2, p2, p2, p2);
        mNormalView.setImageDrawable(mNormalDrawable);
        mNormalView.setOnClickListener(this);

        mBigView = new ImageView(context);
        FrameLayout.LayoutParams big_params = new FrameLayout.LayoutParams(mViewSize, mViewSize);
        big_params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        big_params.rightMargin = (int) (mViewSize * 2.4f);
        mBigView.setLayoutParams(big_params);
        mBigDrawable = (LayerDrawable) androidx.core.content.ContextCompat.getDrawable(context, R.drawable.doodle_pen_size_drawable);
        int p3 = DensityUtils.dp2px(context, 7f);
        mBigDrawable.setLayerInset(1, p3, p3, p3, p3);
        mBigView.setImageDrawable(mBigDrawable);
        mBigView.setOnClickListener(this);

        addView(mSmallView);
        addView(mNormalView);
        addView(mBigView);
        // The animators start out targeted at the small button only as templates; fold and unfold
        // set the real target and values before each start.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mSmallView, "x", 0);
        moveAnimations = new ObjectAnimator[3];
        moveAnimations[0] = objectAnimator;
        moveAnimations[1] = objectAnimator.clone();
        moveAnimations[2] = objectAnimator.clone();


        ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(mSmallView, "alpha", 1, 0);
        alphaAnimations = new ObjectAnimator[3];
        alphaAnimations[0] = objectAnimator1;
        alphaAnimations[1] = objectAnimator1.clone();
        alphaAnimations[2] = objectAnimator1.clone();
        mCurrentIndex = 1;
    }

    public void fold() {
        if (isFold()) return;
        for (int i = 0; i < getChildCount(); i++) {
            // The selected button keeps alpha 1, so it stays visible after folding.
            if (mCurrentIndex != i) {
                alphaAnimations[i].setFloatValues(1, 0);
                alphaAnimations[i].setTarget(getChildAt(i));
                alphaAnimations[i].start();
            }
            // Every child moves to the rightmost slot, x = width − size; with width 300 and size
            // 28 that is 272.
            moveAnimations[i].setFloatValues(getWidth() - mViewSize);
            moveAnimations[i].setTarget(getChildAt(i));
            moveAnimations[i].start();
        }
    }

    /**
     * Derived from alpha, not a flag: true as soon as any button is even partly faded. All alphas
     * start at 1, so the view begins unfolded.
     */
    public boolean isFold() {
        return mSmallView.getAlpha() != 1 || mNormalView.getAlpha() != 1 || mBigView.getAlpha() != 1;
    }

    @Override
    public void onClick(View v) {
        if (isFold()) {
            unfold();
        } else {
            // This local shadows the field; a view matching none of the three falls back to 0,
            // small.
            int mCurrentIndex = 0;
            if (v == mSmallView) {
                mCurrentIndex = 0;
            } else if (v == mNormalView) {
                mCurrentIndex = 1;
            } else if (v == mBigView) {
                mCurrentIndex = 2;
            }
            this.mCurrentIndex = mCurrentIndex;
            fold();
            updateColor(mCurrentIndex, mCurrentColor);
            if (onSizeChangedListener != null) {
                onSizeChangedListener.onSizeChanged(mCurrentIndex);
            }

        }
    }

    public void setOnSizeChangedListener(OnSizeChangedListener onSizeChangedListener) {
        this.onSizeChangedListener = onSizeChangedListener;
    }

    public void unfold() {
        for (int i = 0; i < getChildCount(); i++) {

            if (mCurrentIndex != i) {
                alphaAnimations[i].setFloatValues(0, 1);
                alphaAnimations[i].setTarget(getChildAt(i));
                alphaAnimations[i].start();
            }
            // Child i goes to width − size·(i+1) − 0.2·size·i, which matches its right margin;
            // with width 300 and size 28 this gives 272, 238.4 and 204.8.
            moveAnimations[i].setFloatValues(getWidth() - mViewSize * (i + 1) - mViewSize * 0.2f * i);
            moveAnimations[i].setTarget(getChildAt(i));
            moveAnimations[i].start();
        }
    }

    /**
     * Paints the dot at position with color and the other two with translucent black, and stores
     * color as current. The casts require layer 1 of each drawable to be a GradientDrawable.
     */
    public void updateColor(int position, int color) {
        this.mCurrentColor = color;
        GradientDrawable gradientDrawable1 = (GradientDrawable) mSmallDrawable.getDrawable(1);
        GradientDrawable gradientDrawable2 = (GradientDrawable) mNormalDrawable.getDrawable(1);
        GradientDrawable gradientDrawable3 = (GradientDrawable) mBigDrawable.getDrawable(1);

        int color1 = position == 0 ? color : 0x33000000;
        int color2 = position == 1 ? color : 0x33000000;
        int color3 = position == 2 ? color : 0x33000000;

        gradientDrawable1.setColor(color1);
        gradientDrawable2.setColor(color2);
        gradientDrawable3.setColor(color3);
        // A white dot gets a 1px grey outline so its edge stays visible; any other colour clears
        // the outline with a zero-width stroke.
        if (Color.WHITE == color1) {
            gradientDrawable1.setStroke(1, 0xFF888888);
        } else {
            gradientDrawable1.setStroke(0, 0);
        }

        if (Color.WHITE == color2) {
            gradientDrawable2.setStroke(1, 0xFF888888);
        } else {
            gradientDrawable2.setStroke(0, 0);
        }

        if (Color.WHITE == color3) {
            gradientDrawable3.setStroke(1, 0xFF888888);
        } else {
            gradientDrawable3.setStroke(0, 0);
        }
    }

    /**
     * Recolours only the selected dot, using the same white-outline rule as updateColor.
     */
    public void updateCurrentColor(int color) {
        this.mCurrentColor = color;
        LayerDrawable layerDrawable = mCurrentIndex == 0 ? mSmallDrawable : mCurrentIndex == 1 ? mNormalDrawable : mBigDrawable;
        GradientDrawable gradientDrawable = (GradientDrawable) layerDrawable.getDrawable(1);
        if (Color.WHITE == color) {
            gradientDrawable.setStroke(1, 0xFF888888);
        } else {
            gradientDrawable.setStroke(0, 0);
        }
        gradientDrawable.setColor(color);
    }

    public interface OnSizeChangedListener {
        void onSizeChanged(int position);
    }
}
