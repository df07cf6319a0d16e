/*
 * Drives playback of a list of gallery videos with one MediaPlayer that the whole app shares.
 * Every play, next or previous request goes through prepare, which frees the old player and loads
 * the current entry asynchronously. onPrepared, onCompletion and onError then update the flags and
 * post bus events that keep the screens in step. AudioVolumeHelper and the surface target feed in
 * from outside, and a repeating task on the main looper reports progress while a video plays.
 */
package com.prisario.photoeditor.gallery.module.video.control;

import android.content.Context;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.lb.library.ActivityMonitor;
import com.lb.library.ScreenUtil;
import com.prisario.photoeditor.gallery.entity.ImageEntity;
import com.prisario.photoeditor.gallery.module.video.control.event.BrightnessEvent;
import com.prisario.photoeditor.gallery.module.video.control.event.DisplayChangedEvent;
import com.prisario.photoeditor.gallery.module.video.control.event.MediaItemChangedEvent;
import com.prisario.photoeditor.gallery.module.video.control.event.MediaPreparedEvent;
import com.prisario.photoeditor.gallery.module.video.control.event.MusicProgressEvent;
import com.prisario.photoeditor.gallery.module.video.control.event.PlayStateEvent;
import com.prisario.photoeditor.gallery.module.video.play.floating.FloatingViewGestureDetector;
import com.prisario.photoeditor.gallery.module.video.play.floating.VideoFloatingView;
import com.prisario.photoeditor.gallery.module.video.playback.SurfaceTarget;
import com.lb.library.VersionCheck;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The one video player of the gallery: a list of videos with a current one, played by a
 * MediaPlayer onto the surface of its {@link SurfaceTarget} (the full-screen player or the
 * floating window). Every change is told through the bus.
 */
public class VideoPlayController implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    private static final VideoPlayController sInstance = new VideoPlayController();

    /**
     * Holds only videos; setVideos filters the photos out.
     */
    private final List<ImageEntity> mEntities = new ArrayList<>();
    /**
     * Index into mEntities; getCurrentEntity returns null when it is at or past the end, as with
     * an empty list.
     */
    private int mIndex;
    private MediaPlayer mPlayer;
    /**
     * Never null, so getMode and getSurface can be called before any screen attaches a target.
     */
    private SurfaceTarget mTarget = SurfaceTarget.createEmpty();
    /**
     * True only between onPrepared and the next release. Position and playing queries check it
     * first because the player must not be asked before then.
     */
    private boolean mPrepared;
    private boolean mLoading;
    private boolean mCompleted;
    /**
     * Decides whether onPrepared starts playback. pausePlayer clears it, so a pause requested
     * during loading is kept.
     */
    private boolean mPlayWhenPrepared;
    private float mSpeed = 1f;
    private VideoFloatingView mFloatingView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /** Sends the position twice a second while playing. */
    private final Runnable mProgressTask = new Runnable() {
        @Override
        public void run() {
            // The task stops itself by not posting again once playback pauses or ends.
            if (isPlaying()) {
                EventBus.getDefault().post(MusicProgressEvent.create(getCurrentPosition()));
                mHandler.postDelayed(this, 500);
            }
        }
    };

    public static VideoPlayController getInstance() {
        return sInstance;
    }

    public SurfaceTarget getMediaInfo() {
        return mTarget;
    }

    /** Draws on the target's surface from now on; a new display mode is told through the bus. */
    public void setMediaInfo(SurfaceTarget target) {
        boolean modeChanged = target.getMode() != mTarget.getMode();
        mTarget = target;
        if (mPlayer != null) {
            mPlayer.setSurface(target.getSurface());
        }
        if (modeChanged) {
            EventBus.getDefault().post(new DisplayChangedEvent(target));
        }
    }

    public ImageEntity getCurrentEntity() {
        return mIndex < mEntities.size() ? mEntities.get(mIndex) : null;
    }

    public int getEntityCount() {
        return mEntities.size();
    }

    public int getCurrentPosition() {
        // Reports 0 until loading finishes.
        return mPrepared ? mPlayer.getCurrentPosition() : 0;
    }

    public boolean isPlaying() {
        return mPrepared && mPlayer.isPlaying();
    }

    public boolean isLoading() {
        return mLoading;
    }

    /** True when the current video played to its end or could not be played. */
    public boolean isCompleted() {
        return mCompleted;
    }

    public float getSpeed() {
        return mSpeed;
    }

    public void setSpeed(float speed) {
        mSpeed = speed;
        applySpeed();
        EventBus.getDefault().post(BrightnessEvent.create(speed));
    }

    private void applySpeed() {
        // Speed is only pushed while playing. start calls this again right after the player
        // starts, so a speed chosen while paused or loading takes effect on the next start.
        if (mPrepared && VersionCheck.supportsPlaybackSpeed() && mPlayer.isPlaying()) {
            // Only the speed is set: the player keeps the fields a new PlaybackParams leaves unset.
            mPlayer.setPlaybackParams(new PlaybackParams().setSpeed(mSpeed));
        }
    }

    /** Applies the mute switch of {@link AudioVolumeHelper} to the player. */
    void applyVolume() {
        if (mPlayer != null) {
            // Either full player volume or silence; the stream volume itself is left to the
            // system.
            float volume = AudioVolumeHelper.getInstance().isMuted() ? 0f : 1f;
            mPlayer.setVolume(volume, volume);
        }
    }

    /** Loads the current video; with play it starts once loaded. */
    private void prepare(boolean play) {
        // Frees any earlier player first, so only one MediaPlayer exists at a time. With no
        // current entity the controller simply stays released.
        releasePlayer();
        ImageEntity entity = getCurrentEntity();
        if (entity == null) {
            return;
        }
        mPlayWhenPrepared = play;
        mLoading = true;
        mCompleted = false;
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
        // Set before loading, so the first frame goes to the current target; setMediaInfo swaps it
        // later.
        mPlayer.setSurface(mTarget.getSurface());
        applyVolume();
        // Tells screens that loading has begun; onPrepared or onError later posts the matching
        // false event.
        EventBus.getDefault().post(MediaPreparedEvent.create(true));
        try {
            mPlayer.setDataSource(entity.getPath());
            mPlayer.prepareAsync();
        } catch (Exception e) {
            // A bad path fails here instead of through the async callback, so the same error
            // handling is run by hand.
            onError(mPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private void releasePlayer() {
        // Cancels pending progress reports together with the player.
        mHandler.removeCallbacks(mProgressTask);
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPrepared = false;
        mLoading = false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mPrepared = true;
        mLoading = false;
        EventBus.getDefault().post(MediaPreparedEvent.create(false));
        // A play request made during loading, or by prepare(true), starts playback here.
        if (mPlayWhenPrepared) {
            start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mCompleted = true;
        mHandler.removeCallbacks(mProgressTask);
        // A last progress report, so a seek bar can reach the end position.
        EventBus.getDefault().post(MusicProgressEvent.create(getCurrentPosition()));
        EventBus.getDefault().post(PlayStateEvent.create(false));
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Frees the player at once; the next play request loads the video again.
        releasePlayer();
        mCompleted = true;
        EventBus.getDefault().post(MediaPreparedEvent.create(false));
        EventBus.getDefault().post(PlayStateEvent.create(false));
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    private void start() {
        mCompleted = false;
        mPlayer.start();
        // Speed is applied after start because applySpeed only acts on a playing player.
        applySpeed();
        EventBus.getDefault().post(PlayStateEvent.create(true));
        // Removing first keeps a single progress chain; two chains would report four times a
        // second.
        mHandler.removeCallbacks(mProgressTask);
        mHandler.post(mProgressTask);
    }

    /** Plays the current video, loading it first when needed. */
    public void playCurrent() {
        // Three cases: a ready player plays at once, a loading one only records the wish to play,
        // and otherwise a fresh load starts with autoplay.
        if (mPrepared) {
            start();
        } else if (mLoading) {
            mPlayWhenPrepared = true;
        } else {
            prepare(true);
        }
    }

    public void pausePlayer() {
        mPlayWhenPrepared = false;
        if (isPlaying()) {
            mPlayer.pause();
            mHandler.removeCallbacks(mProgressTask);
            EventBus.getDefault().post(PlayStateEvent.create(false));
        }
    }

    public void togglePlayPause() {
        if (isPlaying()) {
            pausePlayer();
        } else {
            playCurrent();
        }
    }

    /** Stops and frees the player; the current video loads again when played. */
    public void stopPlayer() {
        // Read before the release, since isPlaying is always false afterwards.
        boolean wasPlaying = isPlaying();
        releasePlayer();
        if (wasPlaying) {
            EventBus.getDefault().post(PlayStateEvent.create(false));
        }
    }

    public void seekTo(int position) {
        // Seeks made before loading finishes are dropped.
        if (mPrepared) {
            mPlayer.seekTo(position);
            EventBus.getDefault().post(MusicProgressEvent.create(position));
        }
    }

    /**
     * Takes the videos of a list (its photos are left out), the one at position becoming the
     * current video; it loads when played.
     */
    public void setVideos(List<ImageEntity> items, int position) {
        stopPlayer();
        // Looked up in the full list first, because the position counts photos as well as videos.
        ImageEntity current = items.get(position);
        mEntities.clear();
        for (ImageEntity item : items) {
            if (!item.isImage()) {
                mEntities.add(item);
            }
        }
        // Maps the position from the mixed list to the video-only list: item 3 of [photo, video,
        // photo, video] becomes index 1.
        mIndex = mEntities.indexOf(current);
        EventBus.getDefault().post(new MediaItemChangedEvent());
    }

    private void playAt(int index) {
        if (mEntities.isEmpty()) {
            return;
        }
        // Wraps around both ends: with 5 videos, index -1 becomes 4 and index 5 becomes 0.
        mIndex = (index + mEntities.size()) % mEntities.size();
        EventBus.getDefault().post(new MediaItemChangedEvent());
        prepare(true);
    }

    public void playNext() {
        playAt(mIndex + 1);
    }

    public void playPrevious() {
        playAt(mIndex - 1);
    }

    /** Moves the video into a floating window over other apps (needs the overlay permission). */
    public void showFloatingWindow() {
        if (mFloatingView != null || getCurrentEntity() == null) {
            return;
        }
        // Switches the player to a target built with a null surface before the window exists.
        setMediaInfo(SurfaceTarget.ofSurfaceDirect(null));
        Context context = ActivityMonitor.getInstance().getApplication();
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Overlay windows need TYPE_APPLICATION_OVERLAY from Android O onward; older versions use
        // TYPE_PHONE.
        lp.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // Not focusable, so input still reaches the app beneath. No layout limits lets the window
        // be dragged partly off-screen.
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        lp.format = PixelFormat.TRANSLUCENT;
        lp.gravity = Gravity.START | Gravity.TOP;
        // Two thirds of the shorter side at 16:9: on a 1080x2340 screen the window is 720x405 and
        // sits 585 px from the top.
        lp.width = Math.min(ScreenUtil.getScreenWidth(context), ScreenUtil.getScreenHeight(context)) * 2 / 3;
        lp.height = lp.width * 9 / 16;
        lp.y = ScreenUtil.getScreenHeight(context) / 4;
        final VideoFloatingView view = new VideoFloatingView(context);
        view.setGestureDetector(new FloatingViewGestureDetector(new FloatingViewGestureDetector.OnFloatingTouchListener() {
            @Override
            public void onClick(View v) {
                view.toggleControlContainer();
            }

            @Override
            public void onMove(View v, int changeX, int changeY) {
                // Moves the window by the drag delta and lays it out again in place.
                lp.x += changeX;
                lp.y += changeY;
                windowManager.updateViewLayout(view, lp);
            }

            @Override
            public void onTouchDown() {
            }

            @Override
            public void onTouchUp() {
            }
        }));
        // Set before addView, so a second call returns early.
        mFloatingView = view;
        windowManager.addView(view, lp);
    }

    public void hideFloatingWindow() {
        if (mFloatingView != null) {
            // Uses the view's own context to reach the window manager it was added to.
            WindowManager windowManager = (WindowManager) mFloatingView.getContext().getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(mFloatingView);
            mFloatingView = null;
        }
    }
}
