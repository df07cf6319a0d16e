/*
 * Full-screen playback controls for the video player activity, arranged as four edge panels over
 * the video. Clicks go to the hosting activity, to a VideoController set from outside, or to the
 * VideoPlayController singleton. EventBus events for media prepared, progress, play state, volume
 * and speed refresh the widgets. The overlay hides itself 3000 ms after being shown or touched
 * while playback is running. Locking hides the panels and, in rotate mode, pins the screen
 * orientation. onAttachedToWindow first copies the current player state into the widgets, then
 * subscribes to events, then starts hidden.
 */
package com.prisario.photoeditor.gallery.module.video.play.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.photoeditor.gallery.activity.VideoPlayActivity;
import com.prisario.photoeditor.gallery.entity.ImageEntity;
import com.prisario.photoeditor.gallery.module.video.util.TimeFormatter;
import com.prisario.photoeditor.gallery.module.video.control.AudioVolumeHelper;
import com.prisario.photoeditor.gallery.module.video.control.VideoPlayController;
import com.prisario.photoeditor.gallery.module.video.control.VideoPlayerPreferences;
import com.prisario.photoeditor.gallery.module.video.control.VideoScreenHelper;
import com.prisario.photoeditor.gallery.module.video.control.event.BrightnessEvent;
import com.prisario.photoeditor.gallery.module.video.control.event.MediaPreparedEvent;
import com.prisario.photoeditor.gallery.module.video.control.event.MusicProgressEvent;
import com.prisario.photoeditor.gallery.module.video.control.event.PlayStateEvent;
import com.prisario.photoeditor.gallery.module.video.control.event.VolumeChangedEvent;
import com.prisario.photoeditor.gallery.module.video.play.floating.FloatWindowPermissionChecker;
import com.lb.library.FileUtil;
import com.lb.library.ToastUtils;
import com.lb.library.VersionCheck;

import photo.selfie.beauty.candy.camera.R;

public class VideoOverlayView extends FrameLayout
        implements View.OnClickListener, SeekBar.SeekBarChangeListener {

    /**
     * Created in the constructor with this view; it reads the panels and the lock state back
     * through the getters and isLocked.
     */
    private final VideoOverlayAnimation mAnimation;
    /**
     * Set through setController; isLocked, most clicks, seeking, captures and ratio text use it,
     * so it must be set before any of these can happen.
     */
    private VideoController mController;
    /**
     * The constructor casts the context, so inflating this view from any other context throws
     * ClassCastException.
     */
    private final VideoPlayActivity mActivity;

    private final View mLeftView;
    private final View mTopView;
    private final View mRightView;
    private final View mBottomView;
    private final TextView mTitleView;
    private final SeekBar mSeekBar;
    private final TextView mCurrentTimeView;
    private final TextView mDurationView;
    private final TextView mSpeedView;
    private final ImageView mPlayPauseView;
    private final ImageView mLockedView;
    private final ImageView mMuteView;
    private final ImageView mRotateImage;
    private final ImageView mScaleImage;
    /**
     * Null until the first onMediaPrepared; replaced with the controller's current entity on each
     * one.
     */
    private ImageEntity mMediaItem;

    /**
     * Indexed by the activity's scale mode; eight entries in the same order as ratioString, and
     * the scale click wraps back to 0 at this length.
     */
    private final int[] ratioDrawable = new int[]{R.drawable.video_vector_ratio_best,
            R.drawable.video_vector_ratio_fill, R.drawable.video_vector_ratio_original, 
            R.drawable.video_vector_ratio_189, R.drawable.video_vector_ratio_169, 
            R.drawable.video_vector_ratio_43, R.drawable.video_vector_ratio_fill_h, R.drawable.video_vector_ratio_fill_v};

    /**
     * Toast text for each scale mode, matched by index to ratioDrawable.
     */
    private final int[] ratioString = new int[]{R.string.best_fit, R.string.fill, R.string.ratio_original,
            R.string.ratio189, R.string.ratio169, R.string.ratio43, R.string.fit_horizontal,
            R.string.fit_vertical};

    public VideoOverlayView(Context context) {
        this(context, null);
    }

    public VideoOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mActivity = (VideoPlayActivity) context;
        inflate(context, R.layout.layout_video_overlay_controller, this);
        mAnimation = new VideoOverlayAnimation(this);

        mLeftView = findViewById(R.id.video_overlay_Left);
        mTopView = findViewById(R.id.video_overlay_top);
        mRightView = findViewById(R.id.video_overlay_right);
        mBottomView = findViewById(R.id.video_overlay_bottom);

        mTitleView = (TextView) findViewById(R.id.video_overlay_title);
        mCurrentTimeView = (TextView) findViewById(R.id.video_overlay_current_time);
        mDurationView = (TextView) findViewById(R.id.video_overlay_max_time);
        mSpeedView = (TextView) findViewById(R.id.video_overlay_speed);
        // The speed button is removed when playback speed is not supported, so its click can only
        // happen where it is.
        if (VersionCheck.supportsPlaybackSpeed()) {
            mSpeedView.setOnClickListener(this);
        } else {
            mSpeedView.setVisibility(GONE);
        }

        mSeekBar = (SeekBar) findViewById(R.id.video_overlay_seek);
        mSeekBar.setOnSeekBarChangeListener(this);
        mPlayPauseView = (ImageView) findViewById(R.id.video_overlay_play);
        mPlayPauseView.setOnClickListener(this);

        mLockedView = (ImageView) findViewById(R.id.video_overlay_locked);
        mLockedView.setOnClickListener(this);
        mMuteView = (ImageView) findViewById(R.id.video_overlay_volume);
        mMuteView.setOnClickListener(this);
        findViewById(R.id.video_overlay_back).setOnClickListener(this);
        findViewById(R.id.video_overlay_unlocked).setOnClickListener(this);
        mRotateImage = (ImageView) findViewById(R.id.video_overlay_rotate);
        mRotateImage.setOnClickListener(this);

        VideoScreenHelper.setRotateIcon(mRotateImage);

        findViewById(R.id.video_overlay_float).setOnClickListener(this);
        findViewById(R.id.video_overlay_capture).setOnClickListener(this);
        mScaleImage = (ImageView) findViewById(R.id.video_overlay_scale);
        mScaleImage.setOnClickListener(this);
        findViewById(R.id.video_overlay_previous).setOnClickListener(this);
        findViewById(R.id.video_overlay_next).setOnClickListener(this);

    }

    public ImageEntity getMediaItem() {
        return mMediaItem;
    }

    public void setController(VideoController activityInput) {
        mController = activityInput;
    }

    /**
     * Shows only the locked icon while locked and only the four panels while unlocked.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    public void setLocked(boolean lock) {
        mLockedView.setVisibility(lock ? View.VISIBLE : View.GONE);
        // Removes any running slide animation first, so the visibility set below takes effect
        // right away.
        mAnimation.clearAnimation();
        mTopView.setVisibility(lock ? View.GONE : View.VISIBLE);
        mRightView.setVisibility(lock ? View.GONE : View.VISIBLE);
        mLeftView.setVisibility(lock ? View.GONE : View.VISIBLE);
        mBottomView.setVisibility(lock ? View.GONE : View.VISIBLE);

        // Only in rotate mode: pin the current orientation while locked
        if (VideoPlayerPreferences.getInstance().getScreenOrientation() == 0) {
            if (lock) {
                // SCREEN_ORIENTATION_LOCKED exists only from API 18. Below that, the current
                // configuration is mapped to a fixed orientation, and the reverse variant is kept
                // only when it is already the requested one. For example, landscape with a request
                // of REVERSE_LANDSCAPE stays reverse, and any other landscape request becomes
                // LANDSCAPE.
                if (Build.VERSION.SDK_INT < 18) {
                    if (getResources().getConfiguration().orientation
                            != Configuration.ORIENTATION_PORTRAIT) {
                        if (mActivity.getRequestedOrientation()
                                == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                            mActivity.setRequestedOrientation(
                                    ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        } else {
                            mActivity.setRequestedOrientation(
                                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }
                    } else {
                        if (mActivity.getRequestedOrientation()
                                == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                            mActivity.setRequestedOrientation(
                                    ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                        } else {
                            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                    }
                } else {
                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                }
            } else {
                // Unlocking in rotate mode lets the sensor drive the orientation again.
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        }
    }

    /**
     * Lock state is held by the controller, not by this view, so it needs mController to be set.
     */
    public boolean isLocked() {
        return mController.isLocked();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // These replay the current player, volume and speed state through the same handlers that
        // events use. The widgets are correct even before the first event arrives after
        // registering.
        onMediaPrepared(MediaPreparedEvent.create(VideoPlayController.getInstance().isLoading()));
        onMusicProgressChanged(MusicProgressEvent.create(VideoPlayController.getInstance().getCurrentPosition()));
        onMusicStateChanged(PlayStateEvent.create(VideoPlayController.getInstance().isPlaying()));
        onConfigurationChanged(getResources().getConfiguration());
        onVolumeChanged(VolumeChangedEvent.create(AudioVolumeHelper.getInstance().getVolume()));
        onSpeedChanged(BrightnessEvent.create(VideoPlayController.getInstance().getSpeed()));
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        // Starts hidden and without animation; it is shown later through show or toggle.
        dismiss(false);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Balances the register in onAttachedToWindow, so a detached view receives no more events.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    /**
     * A finger down cancels the hide animation and any pending auto-hide, so the overlay stays
     * while it is touched. Lifting the finger restarts the 3000 ms countdown. Other actions, such
     * as move or cancel, change nothing here.
     */
    protected void handleHideWhenTouched(MotionEvent motionEvent) {
        boolean actionDown = motionEvent.getAction() == MotionEvent.ACTION_DOWN;
        if (actionDown) {
            mAnimation.cancelOutAnimation();
            removeCallbacks(mAutoHideTask);
            return;
        }
        boolean actionUp = motionEvent.getAction() == MotionEvent.ACTION_UP;
        if (actionUp) {
            removeCallbacks(mAutoHideTask);
            postDelayed(mAutoHideTask, 3000);
        }
    }

    public View getLeftView() {
        return mLeftView;
    }

    public View getTopView() {
        return mTopView;
    }

    public View getRightView() {
        return mRightView;
    }

    public View getBottomView() {
        return mBottomView;
    }

    /**
     * Hides with animation, so the view goes GONE only when the bottom hide animation ends.
     */
    private final Runnable mAutoHideTask = new Runnable() {
        @Override
        public void run() {
            dismiss(true);
        }
    };

    /**
     * Lets callers outside the view drop a pending auto-hide.
     */
    public void removeTask() {
        if (mAutoHideTask != null)
            removeCallbacks(mAutoHideTask);
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.video_overlay_back) {
            mActivity.finish();
        } else if (view.getId() == R.id.video_overlay_locked) {
            // Tapping the locked icon unlocks, and tapping the unlocked button locks; the lock
            // state itself changes in the controller.
            mController.setLocked(false, true);
        } else if (view.getId() == R.id.video_overlay_unlocked) {
            mController.setLocked(true, true);
        } else if (view.getId() == R.id.video_overlay_rotate) {
            // Cycles the saved orientation mode 0 → 2 → 1 → 0. For example, mode 0 (rotate)
            // becomes sensor landscape and is saved as 2. Next, 2 becomes sensor portrait and is
            // saved as 1. Then 1 becomes full sensor and is saved as 0, each step updating the
            // icon and showing a toast.
            switch (VideoPlayerPreferences.getInstance().getScreenOrientation()) {
                case 0:
                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    VideoPlayerPreferences.getInstance().saveScreenOrientation(2);
                    mRotateImage.setImageResource(R.drawable.video_ic_player_screen_landscape);
                    ToastUtils.show(mActivity, R.string.video_settings_screen_orientation_case3);
                    break;
                case 1:
                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                    VideoPlayerPreferences.getInstance().saveScreenOrientation(0);
                    mRotateImage.setImageResource(R.drawable.video_ic_player_screen_rotate);
                    ToastUtils.show(mActivity, R.string.video_settings_screen_orientation_case1);
                    break;
                case 2:
                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    VideoPlayerPreferences.getInstance().saveScreenOrientation(1);
                    mRotateImage.setImageResource(R.drawable.video_ic_player_screen_portrait);
                    ToastUtils.show(mActivity, R.string.video_settings_screen_orientation_case2);
                    break;
            }
        } else if (view.getId() == R.id.video_overlay_capture) {
            mController.captureFrame(mMediaItem);
        } else if (view.getId() == R.id.video_overlay_scale) {
            // Advances to the next scale mode and wraps; for example, a scale of 7 gives 8, which
            // is not below the array length of 8, so mode 0 is used.
            int scale = mActivity.getScale() + 1;
            mActivity.setScale(scale < ratioDrawable.length ? scale : 0, true, true);
        } else if (view.getId() == R.id.video_overlay_speed) {
            mController.showSpeedOverlay();
        } else if (view.getId() == R.id.video_overlay_volume) {
            // The button's selected state is the mute flag; onVolumeChanged also selects it
            // whenever the volume is 0.
            view.setSelected(!view.isSelected());
            AudioVolumeHelper.getInstance().setMuted(view.isSelected());
        } else if (view.getId() == R.id.video_overlay_previous) {
            // Previous and next are offered only when the playlist has more than one entry;
            // otherwise a toast says there is nothing more.
            if (VideoPlayController.getInstance().getEntityCount() > 1) {
                VideoPlayController.getInstance().playPrevious();
            } else {
                ToastUtils.show(mActivity, R.string.player_previous_no_more_tips);
            }
        } else if (view.getId() == R.id.video_overlay_play) {
            // Pausing cancels the auto-hide so the controls stay visible while paused, and asks
            // the activity to show ads. Resuming schedules the hide after 3000 ms.
            if (VideoPlayController.getInstance().isPlaying()) {
                VideoPlayController.getInstance().pausePlayer();
                removeCallbacks(mAutoHideTask);
                mActivity.showNativeAds();
            } else {
                VideoPlayController.getInstance().playCurrent();
                postDelayed(mAutoHideTask, 3000);
            }
        } else if (view.getId() == R.id.video_overlay_next) {
            if (VideoPlayController.getInstance().getEntityCount() > 1) {
                VideoPlayController.getInstance().playNext();
            } else {
                ToastUtils.show(mActivity, R.string.player_next_no_more_tips);
            }
        } else if (view.getId() == R.id.video_overlay_float) {
            // Floating playback is refused for a completed player; without overlay permission, the
            // permission dialog is shown instead.
            if (VideoPlayController.getInstance().isCompleted()) {
                ToastUtils.show(mActivity, R.string.unsupport_media_file);
            } else if (FloatWindowPermissionChecker.hasOverlayPermission(mActivity)) {
                VideoPlayController.getInstance().showFloatingWindow();
            } else {
                FloatWindowPermissionChecker.showPermissionDialog(mActivity, true);
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags call the controller's seekTo; the final seek to the player happens in
        // onStopTrackingTouch. The time label follows every change, including those set by
        // onMusicProgressChanged.
        if (fromUser) {
            mController.seekTo(mMediaItem, progress);
        }
        mCurrentTimeView.setText(TimeFormatter.format(progress));

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The preview stays visible between the start and the end of a seek-bar drag.
        mController.setPreviewVisible(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        VideoPlayController.getInstance().seekTo(seekBar.getProgress());
        mController.setPreviewVisible(false);
    }

    /**
     * With animation, the view becomes GONE only through the bottom hide animation's end callback;
     * without animation, it hides at once.
     */
    public void dismiss(boolean animation) {
        if (animation)
            mAnimation.startOutAnimation();
        else
            setVisibility(GONE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Runs before the children get the event, so touches on any button also hold off or
        // restart the auto-hide.
        handleHideWhenTouched(motionEvent);
        return super.dispatchTouchEvent(motionEvent);
    }

    /**
     * Flips visibility, with animation both ways. The system bars are switched only while
     * unlocked, hidden when the overlay appears and shown when it goes away.
     */
    void toggle() {
        if (getVisibility() != View.VISIBLE) {
            if (!isLocked())
                VideoScreenHelper.setSystemBarsVisible(mActivity, false);
            show(true);
        } else {
            if (!isLocked())
                VideoScreenHelper.setSystemBarsVisible(mActivity, true);
            dismiss(true);
        }
    }

    /**
     * When already visible, the slide-in is skipped, but a running hide is still cancelled and the
     * countdown restarted. The auto-hide is scheduled only while playing, so a paused overlay
     * stays up.
     */
    public void show(boolean animation) {
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
            if (animation)
                mAnimation.startInAnimation();
        }
        mAnimation.cancelOutAnimation();
        removeCallbacks(mAutoHideTask);
        if (VideoPlayController.getInstance().isPlaying()) postDelayed(mAutoHideTask, 3000);
    }

    @org.greenrobot.eventbus.Subscribe
    public void onMediaPrepared(MediaPreparedEvent event) {
        // The duration is applied only once loading is done; the title is set in both cases. The
        // seek-bar maximum is the duration cast to int, in the same units as the progress and the
        // time labels.
        mMediaItem = VideoPlayController.getInstance().getCurrentEntity();
        if (!event.isLoading()) {
            mSeekBar.setMax((int) mMediaItem.getDuration());
            mDurationView.setText(TimeFormatter.format(mMediaItem.getDuration()));
        }
        mTitleView.setText(FileUtil.getFileName(mMediaItem.getPath()));
    }

    @org.greenrobot.eventbus.Subscribe
    public void onMusicProgressChanged(MusicProgressEvent event) {
        // Does not move the seek bar while the user is holding it, so playback updates do not pull
        // the thumb away during a drag.
        if (!mSeekBar.isPressed()) {
            mSeekBar.setProgress(event.getProgress());
        }
    }

    @org.greenrobot.eventbus.Subscribe
    public void onMusicStateChanged(PlayStateEvent event) {
        mPlayPauseView.setSelected(event.isPlaying());
    }

    @org.greenrobot.eventbus.Subscribe
    public void onVolumeChanged(VolumeChangedEvent event) {
        // The mute icon shows selected whenever the reported volume is 0, whether it was muted
        // from here or not.
        mMuteView.setSelected(event.getVolume() == 0);
    }

    @org.greenrobot.eventbus.Subscribe
    public void onSpeedChanged(BrightnessEvent event) {
        // Shows the speed value followed by "X".
        mSpeedView.setText(event.getSpeed() + "X");
    }

    /**
     * index must lie within the eight entries of ratioDrawable and ratioString. When showText is
     * true, the matching name is also shown through the controller.
     */
    public void setRatioView(int index, boolean showText) {
        if (mScaleImage != null) {
            mScaleImage.setImageResource(ratioDrawable[index]);
            if (showText) {
                mController.showText(mActivity.getString(ratioString[index]));
            }
        }
    }
}
