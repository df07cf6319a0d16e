/*
 * Wires a screen's VideoView to a new MyController and starts the given video as soon as the
 * object is built. Subclasses supply onFinish, which runs when playback completes. The screen
 * calls pause and resume from its own lifecycle so that the position is carried across.
 */
package com.prisario.photoeditor.gallery.module.video;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.VideoView;

import photo.selfie.beauty.candy.camera.R;

/**
 * Plays one video in the VideoView of a screen, with {@link MyController} as its controls. The
 * screen decides what happens when the video ends.
 */
public abstract class VideoController implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private final VideoView mVideoView;
    private final MyController mController;
    private int mPosition;

    public VideoController(View root, Activity activity, Uri uri) {
        // The root must contain a view with this id, or the calls below fail.
        mVideoView = root.findViewById(R.id.video_view);
        mController = new MyController(activity);
        mVideoView.setMediaController(mController);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoView.setVideoURI(uri);
        mVideoView.start();
    }

    public MyController getController() {
        return mController;
    }

    /** Called when the video has played to its end. */
    public abstract void onFinish();

    @Override
    public void onCompletion(MediaPlayer mp) {
        onFinish();
    }

    /** Returning false lets the VideoView show its error message and then finish. */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        return false;
    }

    public void pause() {
        // Saved before pausing so that resume can seek back to it; the position is 0 until pause
        // has run once.
        mPosition = mVideoView.getCurrentPosition();
        mVideoView.pause();
    }

    public void resume() {
        // Seeks first and then starts, so playback continues where pause left it.
        mVideoView.seekTo(mPosition);
        mVideoView.start();
    }
}
