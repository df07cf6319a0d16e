/*
 * Vertical LinearLayout built entirely in code: a square image with a ratio of 1 above a single
 * centred line of text, both set up from HOME_IMAGE_BUTTON styled attributes read by index. An
 * optional diagonal gradient with rounded corners can form the image's background. Pressing the
 * button dims the whole view until release or cancel.
 */
package com.prisario.camerapro.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.appwall.view.SquareImageView;
import com.lb.library.DensityUtils;

import photo.selfie.beauty.candy.camera.R;

import styleable.StyleableAttrs;

public class HomeImageButton extends LinearLayout {

    public HomeImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOrientation(LinearLayout.VERTICAL);
        SquareImageView imageView = new SquareImageView(context);
        imageView.setRatio(1.0f);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        TextView textView = new TextView(context);
        textView.setLines(1);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.HOME_IMAGE_BUTTON);
        // -1 marks "no image attribute", so the image is left empty.
        int src = typedArray.getResourceId(0, -1);
        String text = typedArray.getString(2);
        // The label's gap below the image defaults to 8 dp.
        int textMarginTop = typedArray.getDimensionPixelSize(5, DensityUtils.dp2px(context, 8));
        // Read as a plain integer; setTextSize treats it as sp, so the default is 14 sp.
        int textSize = typedArray.getInt(3, 14);
        int margin = typedArray.getDimensionPixelSize(1, 0);

        int backgroundEndColor = typedArray.getColor(6, Color.TRANSPARENT);
        int backgroundStartColor = typedArray.getColor(4, Color.TRANSPARENT);
        if (src != -1) {
            imageView.setImageResource(src);
        }

        // The gradient is built only when the end colour is set; the start colour may still be
        // transparent.
        if (backgroundEndColor != Color.TRANSPARENT) {
            // The colour array puts the end colour first, so the end colour sits at the top-left
            // and the start colour at the bottom-right.
            GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{backgroundEndColor, backgroundStartColor});
            drawable.setCornerRadius(DensityUtils.dp2px(context, 50));
            imageView.setBackground(drawable);
        }

        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; the image fills the width less the side
        // margins on each side.
        LayoutParams imageParams = new LayoutParams(-1, -2);
        imageParams.rightMargin = margin;
        imageParams.leftMargin = margin;

        textView.setText(text);
        textView.setTextSize(textSize);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(getResources().getColor(R.color.black_primary));
        LayoutParams textParams = new LayoutParams(-1, -2);
        textParams.topMargin = textMarginTop;

        // Recycled only after every attribute has been read, because values cannot be read from it
        // afterwards.
        typedArray.recycle();

        this.addView(imageView, imageParams);
        this.addView(textView, textParams);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // The dimming depends only on touch events reaching this layout, and the super result
            // is still returned, so click handling is unchanged.
            setAlpha(0.6f);
        } else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            setAlpha(1.0f);
        }
        return super.onTouchEvent(event);
    }
}
