/*
 * Wraps one MediaPlayer that plays only between mStartTime and mEndTime. setEntity sets the range
 * to the whole duration and installs the callbacks. setSurfaceHolder then loads the file
 * asynchronously, and onPrepared unlocks seeking and playing. While playing, a task on the main
 * looper polls the position every 50 ms and reports it; at the end it pauses and parks on the end
 * frame, and a later play rewinds to the start. The listener is called without null checks, so it
 * must be set before the player is prepared.
 */
package com.prisario.photoeditor.gallery.module.video.cut;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.prisario.photoeditor.gallery.entity.ImageEntity;

/**
 * Plays one video within a start and end time (ms), for the cut screen. Playing past the end
 * stops at the end and the next play starts again from the start.
 */
public class VideoRangePlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    /** Told about the player, on the main thread. */
    public interface VideoRangePlayerListener {
        void onPlayerStateChanged(boolean isPlaying);

        void onPlayerProgressChanged(int currentPosition);

        void onPlayerPrepared(ImageEntity entity);
    }

    private final MediaPlayer mPlayer = new MediaPlayer();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private VideoRangePlayerListener mListener;
    private ImageEntity mEntity;
    /**
     * False until onPrepared and again after release; seekTo, play and toggle do nothing while it
     * is false.
     */
    private boolean mPrepared;
    private int mStartTime;
    private int mEndTime;

    /** Reports the position while playing and stops at the end of the range. */
    private final Runnable mProgressTask = new Runnable() {
        @Override
        public void run() {
            int position = mPlayer.getCurrentPosition();
            if (position >= mEndTime) {
                pause();
                // Parks on the end frame so the view shows where the range stops; the next play
                // then sees position >= end and rewinds.
                mPlayer.seekTo(mEndTime);
                position = mEndTime;
            } else {
                // Reposts itself only while inside the range, so the loop ends by itself at the
                // end.
                mHandler.postDelayed(this, 50);
            }
            mListener.onPlayerProgressChanged(position);
        }
    };

    public void setListener(VideoRangePlayerListener listener) {
        mListener = listener;
    }

    public void setEntity(ImageEntity entity) {
        mEntity = entity;
        mStartTime = 0;
        // A duration of 0 or less is replaced by the player's own duration in onPrepared.
        mEndTime = (int) entity.getDuration();
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
    }

    /** The video is loaded once the surface to show it exists. */
    public void setSurfaceHolder(SurfaceHolder holder) {
        mPlayer.setDisplay(holder);
        // The data source is set only until preparation has finished; a surface created later is
        // just attached to the player that is already loaded.
        if (!mPrepared) {
            try {
                mPlayer.setDataSource(mEntity.getPath());
                mPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mPrepared = true;
        if (mEndTime <= 0) {
            mEndTime = mp.getDuration();
        }
        mListener.onPlayerPrepared(mEntity);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mHandler.removeCallbacks(mProgressTask);
        // At the natural end of the file, the bar is moved to the range end and the stopped state
        // is reported, since the progress task may not have seen the end.
        mListener.onPlayerProgressChanged(mEndTime);
        mListener.onPlayerStateChanged(false);
    }

    public int getStartTime() {
        return mStartTime;
    }

    public int getEndTime() {
        return mEndTime;
    }

    public void setStartTime(int startTime) {
        mStartTime = startTime;
        // Moving an edge pauses and shows the frame at that edge, clamped to the range.
        seekTo(startTime, false);
    }

    public void setEndTime(int endTime) {
        mEndTime = endTime;
        seekTo(endTime, false);
    }

    /** Shows the frame at the position (kept within the range); with play it plays on. */
    public void seekTo(int position, boolean play) {
        if (!mPrepared) {
            return;
        }
        pause();
        // Example: with a range of 1000..5000 ms, a seek to 6000 lands at 5000 and a seek to 200
        // lands at 1000.
        mPlayer.seekTo(Math.max(mStartTime, Math.min(mEndTime, position)));
        if (play) {
            play();
        }
    }

    public void play() {
        if (!mPrepared || mPlayer.isPlaying()) {
            return;
        }
        int position = mPlayer.getCurrentPosition();
        // Outside the range, including when parked at the end, playback restarts from the start.
        if (position < mStartTime || position >= mEndTime) {
            mPlayer.seekTo(mStartTime);
        }
        mPlayer.start();
        mListener.onPlayerStateChanged(true);
        // Removing the task first keeps a single polling loop even if play is called again
        // quickly.
        mHandler.removeCallbacks(mProgressTask);
        mHandler.post(mProgressTask);
    }

    public void pause() {
        // Polling always stops here; the state change is reported only when playback really
        // stopped.
        mHandler.removeCallbacks(mProgressTask);
        if (mPrepared && mPlayer.isPlaying()) {
            mPlayer.pause();
            mListener.onPlayerStateChanged(false);
        }
    }

    public void toggle() {
        if (mPrepared && mPlayer.isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    public void release() {
        mHandler.removeCallbacks(mProgressTask);
        // Cleared so that later play, seek and toggle calls return early instead of touching the
        // released player.
        mPrepared = false;
        mPlayer.release();
    }
}
