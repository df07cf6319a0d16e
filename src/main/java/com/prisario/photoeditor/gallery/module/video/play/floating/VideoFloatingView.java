/*
 * Shows the VideoPlayController's current video in a small floating frame with a title, a progress
 * bar, and previous, play/pause, next, full-screen and close buttons. Frames are drawn into a
 * TextureView whose surface is handed to the controller only while its media target is in mode 2;
 * any other mode makes the controller hide this window. While attached, the view is registered on
 * the default EventBus, and controller events update the title, progress, play button and loading
 * spinner. The control bar hides three seconds after each touch ends.
 */
package com.prisario.photoeditor.gallery.module.video.play.floating;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import com.prisario.photoeditor.gallery.activity.VideoPlayActivity;
import com.prisario.photoeditor.gallery.entity.ImageEntity;
import com.prisario.photoeditor.gallery.module.video.control.VideoPlayController;
import com.prisario.photoeditor.gallery.module.video.control.event.DisplayChangedEvent;
import com.prisario.photoeditor.gallery.module.video.control.event.MusicProgressEvent;
import com.prisario.photoeditor.gallery.module.video.control.event.PlayStateEvent;
import com.prisario.photoeditor.gallery.module.video.control.event.MediaPreparedEvent;
import com.prisario.photoeditor.gallery.module.video.control.event.MediaItemChangedEvent;
import com.prisario.photoeditor.gallery.module.video.playback.SurfaceTarget;
import com.lb.library.DrawableUtils;
import com.lb.library.FileUtil;
import com.lb.library.ToastUtils;

import photo.selfie.beauty.candy.camera.R;

public class VideoFloatingView extends FrameLayout implements View.OnClickListener, TextureView.SurfaceTextureListener {
    private ImageEntity mMediaItem;
    /**
     * True until the first prepared event. While it is set, an item change only resizes the
     * texture instead of switching between texture and spinner.
     */
    private boolean isFirstPlayVideo = true;

    private final ProgressBar mProgressBar;
    private final TextureView mTextureView;
    private final ProgressBar mSeekbar;
    private final TextView mTitleView;
    private final ImageView mPlayPauseView;

    /**
     * Posted on each touch release and cancelled on each new press, so the controls disappear
     * three seconds after the last touch ends.
     */
    private final Runnable mAutoHideTask = new Runnable() {
        @Override
        public void run() {
            mControlContainer.setVisibility(GONE);
        }
    };
    private final View mControlContainer;

    public VideoFloatingView(Context context) {
        super(context);
        inflate(context, R.layout.layout_video_float_window, this);

        findViewById(R.id.float_previous).setOnClickListener(this);
        findViewById(R.id.float_next).setOnClickListener(this);
        findViewById(R.id.float_close).setOnClickListener(this);
        findViewById(R.id.float_full).setOnClickListener(this);
        mTitleView = findViewById(R.id.float_title_text);
        mProgressBar = findViewById(R.id.loading_progress_bar);

        mPlayPauseView = findViewById(R.id.float_play);
        mPlayPauseView.setOnClickListener(this);

        mTextureView = findViewById(R.id.float_texture_view);
        mTextureView.setSurfaceTextureListener(this);

        mSeekbar = findViewById(R.id.float_progressbar);
        // The controller must already have a current entity when the view is built; its duration
        // is cast to int to set the bar's range.
        mSeekbar.setMax((int) VideoPlayController.getInstance().getCurrentEntity().getDuration());
        mSeekbar.setProgressDrawable(DrawableUtils.createProgressDrawable(Color.WHITE, 0xff1fc46f, 0));


        mControlContainer = findViewById(R.id.float_controller);
    }

    /**
     * Video wider than tall fills the whole frame. Otherwise, square video included, the texture
     * keeps the full height and gets a 9:16 width: a 360 px tall frame gives 360*9/16 = 202 px.
     * Nothing changes while no item is known or any size is zero, as before the first layout.
     */
    private void resetSurfaceSize(int measuredWidth, int measuredHeight) {
        if (mMediaItem == null || mMediaItem.getWidth() == 0 || mMediaItem.getHeight() == 0 || measuredWidth == 0 || measuredHeight == 0) {
            return;
        }
        LayoutParams layoutParams = (LayoutParams) mTextureView.getLayoutParams();
        if (mMediaItem.getWidth() > mMediaItem.getHeight()) {
            layoutParams.width = measuredWidth;
            layoutParams.height = measuredHeight;
        } else {
            layoutParams.height = measuredHeight;
            if (mMediaItem.getWidth() == 0 || mMediaItem.getHeight() == 0) {
                layoutParams.width = measuredWidth;
            } else {
                layoutParams.width = measuredHeight * 9 / 16;
            }
        }
        mTextureView.setLayoutParams(layoutParams);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs before children see the event, so presses on the buttons also restart the hide
        // timer.
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
            removeCallbacks(mAutoHideTask);
        else if (ev.getAction() == MotionEvent.ACTION_UP) {
            removeCallbacks(mAutoHideTask);
            postDelayed(mAutoHideTask, 3000);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!VideoPlayController.getInstance().isPlaying()) {
            VideoPlayController.getInstance().playCurrent();
        }
        // Resetting the flag makes the synced item change below only resize, so it never reads
        // mMediaItem, which is still null on first attach.
        isFirstPlayVideo = true;
        onMediaItemChanged(new MediaItemChangedEvent());
        // Syncs the play button with the controller before registering for later events.
        onMediaPlayStateChanged(PlayStateEvent.create(VideoPlayController.getInstance().isPlaying()));
        EventBus.getDefault().register(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.float_previous) {
            // Previous and next need more than one entity; with a single entity a toast is shown
            // instead.
            if (VideoPlayController.getInstance().getEntityCount() > 1) {
                VideoPlayController.getInstance().playPrevious();
            } else {
                ToastUtils.show(getContext(), R.string.player_previous_no_more_tips);
            }
        } else if (id == R.id.float_next) {
            if (VideoPlayController.getInstance().getEntityCount() > 1) {
                VideoPlayController.getInstance().playNext();
            } else {
                ToastUtils.show(getContext(), R.string.player_next_no_more_tips);
            }
        } else if (id == R.id.float_play) {
            VideoPlayController.getInstance().togglePlayPause();
        } else if (id == R.id.float_full) {
            VideoPlayActivity.open(getContext(), true);
        } else if (id == R.id.float_close) {
            // Replaces the surface target with an empty one before stopping the player.
            VideoPlayController.getInstance().setMediaInfo(SurfaceTarget.createEmpty());
            VideoPlayController.getInstance().stopPlayer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the register call in onAttachedToWindow, so a detached view receives no more
        // events.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onMediaDisplayChanged(DisplayChangedEvent event) {
        // Any target mode other than 2 makes the controller hide this window; mode 2 needs no
        // action.
        if (event.getTarget().getMode() != 2) {
            VideoPlayController.getInstance().hideFloatingWindow();
            return;
        }

    }

    @Subscribe
    public void onMediaItemChanged(MediaItemChangedEvent event) {
        if (isFirstPlayVideo) {
            resetSurfaceSize(getWidth(), getHeight());
        } else {
            // Compares with the previous mMediaItem, so this check must run before the field is
            // replaced below. The same path keeps the texture shown; a new path shows the spinner
            // until the next prepared event.
            if (VideoPlayController.getInstance().getCurrentEntity().getPath().equals(mMediaItem.getPath())) {
                mProgressBar.setVisibility(GONE);
                mTextureView.setVisibility(VISIBLE);
            } else {
                mProgressBar.setVisibility(VISIBLE);
                mTextureView.setVisibility(GONE);
            }
        }
        mMediaItem = VideoPlayController.getInstance().getCurrentEntity();
        mTitleView.setText(FileUtil.getFileName(mMediaItem.getPath()));
        mSeekbar.setMax((int) mMediaItem.getDuration());
    }

    @Subscribe
    public void onMediaPlayStateChanged(PlayStateEvent event) {
        mPlayPauseView.setSelected(event.isPlaying());
    }

    @Subscribe
    public void onMediaPrepared(MediaPreparedEvent event) {
        // Clearing the flag first means every later item change takes the spinner-switching
        // branch.
        isFirstPlayVideo = false;
        if (event.isLoading()) {
            mProgressBar.setVisibility(VISIBLE);
        } else {
            if (!isFirstPlayVideo) {
                mProgressBar.setVisibility(GONE);
                mTextureView.setVisibility(VISIBLE);
            }
            // Resizes using the item already stored by the latest item change.
            resetSurfaceSize(getWidth(), getHeight());
        }
    }

    @Subscribe
    public void onMusicProgressChanged(MusicProgressEvent event) {
        // The progress value must use the same unit as the entity duration passed to setMax.
        mSeekbar.setProgress(event.getProgress());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Re-fits the texture whenever the frame is resized, including at the first layout.
        resetSurfaceSize(w, h);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // After handing over the new surface, the prepared handler runs with the current loading
        // state, so the spinner and texture match playback at once.
        if (VideoPlayController.getInstance().getMediaInfo().getMode() == 2) {
            VideoPlayController.getInstance().setMediaInfo(SurfaceTarget.ofSurfaceDirect(new Surface(surface)));
            onMediaPrepared(MediaPreparedEvent.create(VideoPlayController.getInstance().isLoading()));
        } else {
            VideoPlayController.getInstance().hideFloatingWindow();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // In mode 2 the target is replaced with a null surface so the controller no longer holds
        // the destroyed one. Returning true lets the TextureView release the SurfaceTexture
        // itself.
        if (VideoPlayController.getInstance().getMediaInfo().getMode() == 2) {
            VideoPlayController.getInstance().setMediaInfo(SurfaceTarget.ofSurfaceDirect(null));
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * One detector serves the move handle and the frame itself, so dragging also works from parts
     * of the frame that no child handles.
     */
    public void setGestureDetector(FloatingViewGestureDetector floatingViewGestureDetector) {
        findViewById(R.id.float_move).setOnTouchListener(floatingViewGestureDetector);
        setOnTouchListener(floatingViewGestureDetector);
    }

    /**
     * Flips the control bar between visible and gone; only a touch release restarts the hide
     * timer.
     */
    public void toggleControlContainer() {
        mControlContainer.setVisibility(mControlContainer.getVisibility() == VISIBLE ? GONE : VISIBLE);
    }
}
