/*
 * A download button that draws its own rounded background behind an inflated layout holding a
 * Lottie animation and a text label. Colours, texts, corner radius and text size come from XML
 * attributes read once in the constructor. setProgress drives setState, which swaps the label's
 * text and colour and shows or hides the animation, while dispatchDraw picks the background colour
 * from the same state. The background rectangle is built only in onSizeChanged, so drawing relies
 * on a layout pass having happened first.
 */
package com.prisario.photoeditor.model.download;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.lb.library.DensityUtils;

import styleable.StyleableAttrs;

import photo.selfie.beauty.candy.camera.R;

public class ButtonProgressView extends FrameLayout {
    /**
     * State values shared by setState, setProgress and dispatchDraw; 1 and 2 share a background
     * colour and differ only in label text and the animation.
     */
    public static final int STATE_DEFAULT = 0;
    public static final int STATE_FINISH = 2;
    public static final int STATE_LOADING = 1;
    private RectF backgroundRect;
    private int defaultBackgroundColor;
    private String defaultText;
    private int defaultTextColor;
    private int loadingBackgroundColor;
    private String loadedText;
    private int loadingTextColor;
    private int mHeight;
    private int mWidth;
    private Paint bgPaint;
    /**
     * Percentage on a 0 to 100 scale, where exactly 100 counts as finished.
     */
    private float progress;
    private float radius;
    private int state;
    private float textSize;
    private LottieAnimationView lottieAnimationView;
    private TextView tvProgress;

    public ButtonProgressView(Context context) {
        this(context, null);
    }

    public ButtonProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating into this view first lets the findViewById calls below find the animation and
        // text children.
        LayoutInflater.from(context).inflate(R.layout.layout_download, this);
        // The indices 0 to 7 must follow the attribute order of StyleableAttrs.ButtonProgressView.
        // Default -1 is opaque white (0xFFFFFFFF) and -16776961 is opaque blue (0xFF0000FF).
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, StyleableAttrs.ButtonProgressView, 0, 0);
        radius = ta.getDimension(6, 0.0f);
        defaultBackgroundColor = ta.getInteger(0, -1);
        loadingBackgroundColor = ta.getInteger(4, -16776961);
        defaultTextColor = ta.getInteger(2, -1);
        loadingTextColor = ta.getInteger(5, -1);
        defaultText = ta.getString(1);
        loadedText = ta.getString(3);
        textSize = ta.getFloat(7, 14.0f);
        ta.recycle();

        lottieAnimationView = findViewById(R.id.lottieAnimationView);
        // Repeat mode 1 restarts from the beginning and count -1 repeats without end, so the
        // animation loops while loading; visibility 8 hides it until then.
        lottieAnimationView.setRepeatMode(1);
        lottieAnimationView.setRepeatCount(-1);
        lottieAnimationView.setVisibility(8);

        tvProgress = findViewById(R.id.tv_progress);
        // TextView.setTextSize(float) reads the value as sp, so the default 14.0 gives 14sp text.
        tvProgress.setTextSize(textSize);
        tvProgress.setTextColor(defaultTextColor);
        tvProgress.setText(defaultText);
        bgPaint = new Paint();
        bgPaint.setColor(defaultBackgroundColor);
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setAntiAlias(true);
        bgPaint.setStrokeWidth((float) DensityUtils.dp2px(getContext(), 2.0f));
    }

    private void drawBg(Canvas canvas) {
        canvas.drawRoundRect(backgroundRect, radius, radius, bgPaint);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        switch (state) {
            case STATE_DEFAULT:
                if (lottieAnimationView.isAnimating()) {
                    lottieAnimationView.pauseAnimation();
                }
                lottieAnimationView.setVisibility(8);
                tvProgress.setTextColor(defaultTextColor);
                tvProgress.setText(defaultText);
                break;
            case STATE_LOADING:
                if (!lottieAnimationView.isAnimating()) {
                    lottieAnimationView.playAnimation();
                }
                lottieAnimationView.setVisibility(0);
                // Only the whole part is shown: progress 42.7 becomes "42%".
                tvProgress.setText(((int) progress) + "%");
                tvProgress.setTextColor(loadingTextColor);
                break;
            case STATE_FINISH:
                if (lottieAnimationView.isAnimating()) {
                    lottieAnimationView.pauseAnimation();
                }
                lottieAnimationView.setVisibility(8);
                tvProgress.setText(loadedText);
                // The finished label keeps the loading text colour rather than the default one.
                tvProgress.setTextColor(loadingTextColor);
                break;
        }
        // Redraws so that dispatchDraw picks the background colour for the new state.
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        // Only exactly 100.0 ends as finished; 99.9 stays loading, and so do 0 and values over
        // 100.
        state = progress == 100.0f ? 2 : 1;
        setState(state);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The background is painted before super.dispatchDraw so the animation and label are drawn
        // on top of it.
        switch (state) {
            case STATE_DEFAULT:
                bgPaint.setColor(defaultBackgroundColor);
                drawBg(canvas);
                break;
            // Falls through: loading and finished share the loading background colour.
            case STATE_LOADING:

            case STATE_FINISH:
                bgPaint.setColor(loadingBackgroundColor);
                drawBg(canvas);
                break;
        }
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
        // The rounded background fills the whole view, e.g. 0,0 to 300,120 for a 300 by 120
        // button.
        backgroundRect = new RectF(0.0f, 0.0f, (float) w, (float) h);
    }
}
