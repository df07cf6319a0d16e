/*
 * Shows a short-lived speed level overlay and changes the controller's playback speed in fixed
 * steps. adjust reads the current speed from VideoPlayController as a percent, moves it one step
 * within the bounds and writes it back. It then attaches the overlay, fills its bar and text, and
 * schedules mHideTask to detach it. The brightness tip layout is reused with its icon hidden.
 */
package com.prisario.photoeditor.gallery.module.video.play.overlay;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.photoeditor.gallery.activity.VideoPlayActivity;
import com.prisario.photoeditor.gallery.module.video.control.VideoPlayController;
import com.prisario.photoeditor.gallery.module.video.play.view.SeekBarNoThumb;
import com.prisario.photoeditor.gallery.util.ActivityUtils;

import photo.selfie.beauty.candy.camera.R;

/**
 * The speed tip of the video player: a step up or down of the playback speed (by a drag or the
 * volume keys), shown as a level bar for a second.
 */
public class ProgressOverlay extends BaseOverlay {
    /** Speeds in percent, as the speed panel allows. */
    private static final int MIN_SPEED = 25;
    private static final int MAX_SPEED = 400;
    private static final int STEP = 25;

    private SeekBarNoThumb mSpeedBar;
    private TextView mSpeedText;
    private final Runnable mHideTask = new Runnable() {
        @Override
        public void run() {
            detachFromWindow();
        }
    };

    public ProgressOverlay(VideoPlayActivity activity) {
        super(activity);
    }

    @Override
    protected View createRootView() {
        View inflate = mActivity.getLayoutInflater().inflate(R.layout.layout_video_player_brightness_tip, null);
        ((ImageView) inflate.findViewById(R.id.video_play_tip_image)).setVisibility(View.GONE);
        mSpeedText = inflate.findViewById(R.id.video_play_tip_text);
        mSpeedBar = inflate.findViewById(R.id.video_play_tip_progress);
        mSpeedBar.setProgressDrawable(ActivityUtils.createProgressDrawable(mActivity));
        // The bar counts from MIN_SPEED, so its range 0..375 covers 25..400 percent.
        mSpeedBar.setMax(MAX_SPEED - MIN_SPEED);
        return inflate;
    }

    /** Raises (up) or lowers the speed by one step and shows it. */
    public void adjust(boolean up) {
        // Rounding guards against float error, so a stored 1.2499 still counts as 125. From 1.0 a
        // step up gives 125, shown as "1.25X"; at 400 a step up stays at 400.
        int speed = Math.round(VideoPlayController.getInstance().getSpeed() * 100) + (up ? STEP : -STEP);
        speed = Math.max(MIN_SPEED, Math.min(MAX_SPEED, speed));
        VideoPlayController.getInstance().setSpeed(speed / 100f);
        attachToWindow();
        mSpeedBar.setProgress(speed - MIN_SPEED);
        mSpeedText.setText(speed / 100f + "X");
        // Each step restarts the one-second countdown, so the tip hides one second after the last
        // step.
        mRootView.removeCallbacks(mHideTask);
        mRootView.postDelayed(mHideTask, 1000);
    }

    @Override
    public void onActivityDestroyed() {
        // The root exists only once it has been created, so an overlay that was never shown has
        // nothing to cancel.
        if (mRootView != null) {
            mRootView.removeCallbacks(mHideTask);
        }
    }

    @Override
    protected int getHeight() {
        return -2;
    }

    @Override
    protected int getWidth() {
        return -2;
    }

    @Override
    protected boolean needBackground() {
        return false;
    }
}
