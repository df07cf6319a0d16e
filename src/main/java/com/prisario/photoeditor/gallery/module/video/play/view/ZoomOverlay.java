/*
 * Shows a transient text label, either given text or a zoom percentage, that detaches itself 500
 * ms after the last update. Each show call attaches the overlay, sets text and size, and restarts
 * one shared hide timer posted on the text view.
 */
package com.prisario.photoeditor.gallery.module.video.play.view;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.prisario.photoeditor.gallery.activity.VideoPlayActivity;
import com.prisario.photoeditor.gallery.module.video.play.overlay.BaseOverlay;

import photo.selfie.beauty.candy.camera.R;

public class ZoomOverlay extends BaseOverlay {
    /**
     * Detaches the overlay; posted on the text view so each show call can cancel and re-post it.
     */
    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            detachFromWindow();
        }
    };
    private TextView textView;

    public ZoomOverlay(VideoPlayActivity activity) {
        super(activity);
    }

    public void showText(String text) {
        attachToWindow();
        textView.setText(text);
        // Cancels any pending hide first, so rapid calls keep the label up until 500 ms after the
        // last one.
        textView.removeCallbacks(hideTask);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
        textView.postDelayed(hideTask, 500);
    }

    @SuppressLint("SetTextI18n")
    public void showZoomPercent(float zoom) {
        attachToWindow();
        // Truncates to a whole percent: 1.257 becomes 125%.
        textView.setText((int) (zoom * 100) + "%");
        textView.removeCallbacks(hideTask);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 56);
        textView.postDelayed(hideTask, 500);
    }

    @Override
    protected View createRootView() {
        View view = mActivity.getLayoutInflater().inflate(R.layout.layout_video_overlay_zoom, null);
        // textView is only assigned here; the show methods use it right after attachToWindow.
        textView = view.findViewById(R.id.tv_scale);
        return view;
    }

    @Override
    public void detachFromWindow() {
        super.detachFromWindow();
    }

    @Override
    protected boolean interceptTouchEvent() {
        return false;
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        // Color 0 is fully transparent, so only the inflated layout shows.
        return new ColorDrawable(0);
    }
}
