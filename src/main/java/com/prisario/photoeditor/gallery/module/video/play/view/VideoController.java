/*
 * Routes gestures from the surface view and the controls overlay to playback, seeking, brightness,
 * zoom and speed overlays on the video play screen. The constructor registers itself as listener
 * of the surface view and of a VideoBitmapLoader, creates six overlays, and starts unlocked. A
 * seek scroll moves seekPosition and asks the loader for a preview frame with request id 11. That
 * bitmap comes back through onVideoBitmapLoaded into the frame overlay, and releaseOverlays
 * commits the last position to the shared VideoPlayController. The first seek step reads the live
 * player position only when seekPosition is -1, which resetSeekState sets.
 */
package com.prisario.photoeditor.gallery.module.video.play.view;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.View;

import com.prisario.photoeditor.gallery.activity.VideoPlayActivity;
import com.prisario.photoeditor.gallery.entity.ImageEntity;
import com.prisario.photoeditor.gallery.module.video.util.VideoBitmapLoader;
import com.prisario.photoeditor.gallery.module.video.control.VideoPlayController;
import com.prisario.photoeditor.gallery.module.video.control.VideoScreenHelper;
import com.prisario.photoeditor.gallery.module.video.play.overlay.BrightnessOverlay;
import com.prisario.photoeditor.gallery.module.video.play.overlay.CaptureOverlay;
import com.prisario.photoeditor.gallery.module.video.play.overlay.FrameOverlay;
import com.prisario.photoeditor.gallery.module.video.play.overlay.ProgressOverlay;
import com.prisario.photoeditor.gallery.module.video.play.overlay.SpeedOverlay;
import com.lb.library.ScreenUtil;
import com.lb.library.ToastUtils;

import photo.selfie.beauty.candy.camera.R;

public class VideoController implements VideoBitmapLoader.OnVideoBitmapLoadedListener, SurfaceOverlayView.onSurfaceTouchListener {
    private final VideoBitmapLoader player;
    private final ProgressOverlay progressOverlay;
    private final FrameOverlay previewOverlay;
    private final VideoPlayActivity activity;
    private final CaptureOverlay captureOverlay;
    private final BrightnessOverlay brightnessOverlay;
    private final SurfaceOverlayView surfaceView;
    private final SpeedOverlay speedOverlay;
    private final VideoOverlayView overlayView;
    private final ZoomOverlay zoomOverlay;
    /**
     * seeking turns true once a seek scroll has moved the position and is cleared by
     * resetSeekState; releaseOverlays reads it to decide whether to show the controls again.
     */
    private boolean seeking = false, locked;
    /**
     * Drag anchor and running seek target in milliseconds; -1 means no seek is pending, so
     * releaseOverlays skips the final seekTo.
     */
    private int seekPosition;
    /**
     * Running sum of speed-scroll distance; a speed step fires only when its magnitude reaches
     * 0.1, then the sum restarts from zero.
     */
    private float scrollDistance = 0;

    public VideoController(VideoPlayActivity activity, VideoOverlayView overlayView, SurfaceOverlayView surfaceView) {
        this.activity = activity;
        this.overlayView = overlayView;
        overlayView.setController(this);
        player = new VideoBitmapLoader();
        player.setOnVideoBitmapLoadedListener(this);
        brightnessOverlay = new BrightnessOverlay(activity);
        progressOverlay = new ProgressOverlay(activity);
        previewOverlay = new FrameOverlay(activity);
        this.surfaceView = surfaceView;
        surfaceView.setOnSurfaceTouchListener(this);
        captureOverlay = new CaptureOverlay(this.activity);
        speedOverlay = new SpeedOverlay(this.activity);
        zoomOverlay = new ZoomOverlay(this.activity);
        // Applies the unlocked state to both views at start-up without showing a toast.
        setLocked(false, false);
    }

    @Override
    public void onZoomChanged(float zoomScale) {
        // Scales the incoming factor by the activity's current zoom and clamps it before storing
        // it back, so repeated gestures compound but stay within 0.25 to 8.
        activity.setZoomScale(clampZoom(zoomScale));
    }

    @Override
    public void onSurfaceZoom(SurfaceOverlayView surfaceView, float scale) {
        // Applies the clamped scale to the surface and shows it as a percentage, e.g. 1.5 is shown
        // as 150%.
        activity.setSurfaceViewZoom(clampZoom(scale));
        zoomOverlay.showZoomPercent(clampZoom(scale));
    }

    @Override
    public void onSurfaceScroll(SurfaceOverlayView surfaceView, int scrollType, float distance) {
        // 2: seek, 0: brightness, 1: speed
        if (scrollType == 2) {
            ImageEntity entity = overlayView.getMediaItem();
            if (entity != null) {
                // On the first seek step of a drag, anchor to the live player position; later
                // steps build on the previous target.
                if (seekPosition == -1) {
                    seekPosition = VideoPlayController.getInstance().getCurrentPosition();
                }
                // seek range in seconds per unit of scroll distance
                float range = ScreenUtil.isLandscape(activity) ? 120F : 60F;
                // Example: in landscape a step of 0.25 adds 0.25 × 120 × 1000 = 30000 ms to the
                // anchor, in portrait 15000 ms; negative distances move backwards.
                int position = (int) (distance * range * 1000F + seekPosition);
                // Keeps the target between 0 and the media duration, so dragging past either end
                // pins to it.
                position = (int) androidx.core.math.MathUtils.clamp(position, 0L, entity.getDuration());
                seekTo(entity, position);
                // Stores the clamped target as the base for the next step and for the commit in
                // releaseOverlays.
                seekPosition = position;
                seeking = true;
            }
        } else if (scrollType == 0) {
            adjustVolume(distance);
        } else if (scrollType == 1) {
            // Small speed scrolls are summed; e.g. 0.04 then 0.07 gives 0.11, which triggers one
            // setSpeedMode(true) call and resets the sum.
            scrollDistance += distance;
            if (Math.abs(scrollDistance) >= 0.1f) {
                setSpeedMode(scrollDistance > 0);
                scrollDistance = 0;
            }
        }
    }

    @Override
    public void resetSeekState() {
        // Marks no seek as pending so the next seek scroll re-reads the player position.
        seekPosition = -1;
        seeking = false;
        scrollDistance = 0f;
    }

    @Override
    public void releaseOverlays() {
        // Commits the last previewed position to the shared player only when a seek drag set one.
        if (seekPosition != -1) {
            VideoPlayController.getInstance().seekTo(seekPosition);
        }
        if (previewOverlay != null) {
            previewOverlay.detachFromWindow();
        }
        if (brightnessOverlay != null) {
            brightnessOverlay.detachFromWindow();
        }
        if (seeking && overlayView != null && overlayView.getVisibility() == View.VISIBLE) {
            overlayView.show(false);
        }
    }

    @Override
    public void onSurfaceTap(SurfaceOverlayView surfaceView) {
        toggleControls();
    }

    @Override
    public void onSurfaceClick(SurfaceOverlayView surfaceView, int gestureHintState) {
        // Tap toggles playback: pausing also calls the activity's showNativeAds, resuming plays
        // the current item.
        if (VideoPlayController.getInstance().isPlaying()) {
            VideoPlayController.getInstance().pausePlayer();
            activity.showNativeAds();
        } else {
            VideoPlayController.getInstance().playCurrent();
        }
    }

    public void captureFrame(ImageEntity entity) {
        if (entity == null) {
            return;
        }
        overlayView.dismiss(true);
        // Reads the video's size at the activity's current scale; a zero width or height means no
        // frame can be captured, so only an error toast is shown.
        float[] videoResolution = VideoScreenHelper.getVideoSize(activity, activity.getScale());
        if (videoResolution[0] == 0f || videoResolution[1] == 0f) {
            ToastUtils.show(activity, R.string.video_cut_error);
        } else {
            // Snapshots the texture view at that size and hands the bitmap to the capture overlay;
            // the controls were dismissed above first.
            Bitmap bitmap = activity.getTextureView().getBitmap((int) videoResolution[0], (int) videoResolution[1]);
            captureOverlay.setBitmap(bitmap);
        }

    }

    public float clampZoom(float zoomScale) {
        // The argument is a factor relative to the current zoom: current 4 and factor 3 give 12,
        // clamped to 8; current 0.5 and factor 0.4 give 0.2, raised to 0.25.
        zoomScale *= activity.getZoomScale();
        return Math.min(Math.max(zoomScale, 0.25f), 8f);
    }

    public boolean isLocked() {
        return locked;
    }

    public void onActivityCreated() {
        speedOverlay.onActivityCreated();
        captureOverlay.onActivityCreated();
        brightnessOverlay.onActivityCreated();
        previewOverlay.onActivityCreated();
        progressOverlay.onActivityCreated();
    }

    public void onActivityDestroyed() {
        speedOverlay.onActivityDestroyed();
        captureOverlay.onActivityDestroyed();
        brightnessOverlay.onActivityDestroyed();
        previewOverlay.onActivityDestroyed();
        progressOverlay.onActivityDestroyed();
    }

    /**
     * Closes at most one overlay per call, the speed overlay before the capture overlay; returns
     * false when neither is attached.
     */
    public boolean dismissTopOverlay() {
        if (speedOverlay.isAttached()) {
            speedOverlay.detachFromWindow();
            return true;
        }
        if (captureOverlay.isAttached()) {
            captureOverlay.detachFromWindow();
            return true;
        }
        return false;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        speedOverlay.onConfigurationChanged(newConfig);
        captureOverlay.onConfigurationChanged(newConfig);
        brightnessOverlay.onConfigurationChanged(newConfig);
        previewOverlay.onConfigurationChanged(newConfig);
        progressOverlay.onConfigurationChanged(newConfig);
    }

    /**
     * Passes the scroll distance to brightnessOverlay.changeBrightnessBy, after hiding a visible
     * controls overlay and cancelling its pending task.
     */
    public void adjustVolume(float progress) {
        if (overlayView.getVisibility() == View.VISIBLE) {
            overlayView.removeTask();
            overlayView.dismiss(false);
        }
        brightnessOverlay.changeBrightnessBy(progress);
    }

    @Override
    public void onVideoBitmapLoaded(int index, ImageEntity entity, Bitmap bitmap) {
        // Only results for request id 11, the id seekTo uses, reach the frame preview; other ids
        // are ignored.
        if (index == 11) {
            previewOverlay.setFrameBitmap(bitmap);
        }
    }

    public void setBrightness(Activity activity, float progress) {
        brightnessOverlay.setScreenBrightnessOrDefault(activity, progress);
    }

    /**
     * Shows the lock or unlock toast only when asked, then pushes the flag to both the controls
     * overlay and the surface view so they agree.
     */
    public void setLocked(boolean locked, boolean toast) {
        if (toast) {
            ToastUtils.show(activity, locked ? R.string.play_lock : R.string.play_unlock);
        }
        this.locked = locked;
        overlayView.setLocked(locked);
        surfaceView.setLocked(locked);
    }

    public void showText(String text) {
        zoomOverlay.showText(text);
    }

    public void setRatio(int ratio, boolean exactly) {
        overlayView.setRatioView(ratio, exactly);
    }

    public void seekTo(ImageEntity entity, int value) {
        // The preview overlay is attached even for a null entity, but no frame is requested then.
        previewOverlay.attachToWindow();
        if (entity != null) {
            // Clamps to 0 through the duration cast to int before both showing the position and
            // requesting the frame there.
            value = androidx.core.math.MathUtils.clamp(value, 0, (int) entity.getDuration());
            previewOverlay.showSeekPosition(entity, value);
            player.loadBitmap(11, entity, value);
        }
    }

    public void setPreviewVisible(boolean visible) {
        if (visible) {
            previewOverlay.attachToWindow();
        } else {
            // Hiding removes the progress, preview and brightness overlays together; showing
            // attaches only the preview overlay.
            progressOverlay.detachFromWindow();
            previewOverlay.detachFromWindow();
            brightnessOverlay.detachFromWindow();
        }
    }


    public void setSpeedMode(boolean enable) {
        if (overlayView.getVisibility() == View.VISIBLE) {
            overlayView.removeTask();
            overlayView.dismiss(false);
        }
        // Passes the scroll direction to the progress overlay after hiding a visible controls
        // overlay.
        progressOverlay.adjust(enable);
    }

    /**
     * Hides the controls and cancels their pending task, and shows the system bars, before
     * attaching the speed overlay.
     */
    public void showSpeedOverlay() {
        overlayView.dismiss(false);
        overlayView.removeTask();
        VideoScreenHelper.setSystemBarsVisible(activity, true);
        speedOverlay.attachToWindow();
    }

    public void hideControls() {
        overlayView.dismiss(false);
        overlayView.removeTask();
        VideoScreenHelper.setSystemBarsVisible(activity, true);
    }

    public void toggleControls() {
        overlayView.toggle();
    }
}
