/*
 * Runs frame extraction on one background thread with MediaMetadataRetriever and posts each result
 * through the main-looper handler. Because the executor has a single thread, seek-preview requests
 * and strip loads queue behind each other in submission order. The request counter lets stale seek
 * requests skip their work. The released flag stops the strip loop and drops any frame that
 * arrives after release(). Once release() has run the loader cannot be reused, because a shut-down
 * executor rejects new tasks.
 */
package com.prisario.photoeditor.gallery.module.video.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.prisario.photoeditor.gallery.entity.ImageEntity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reads frames of a video on a background thread and hands them to the listener on the main
 * thread: one frame at a time for the seek preview, or a strip of frames for the cut screen.
 */
public class VideoBitmapLoader {

    /** Told about each frame read; index is the request's number (the strip's frame number). */
    public interface OnVideoBitmapLoadedListener {
        void onVideoBitmapLoaded(int index, ImageEntity entity, Bitmap bitmap);
    }

    /** Frames of the cut screen's strip. */
    private static final int STRIP_FRAMES = 10;

    /**
     * A single worker, so only one retriever is open at a time and tasks run in the order they
     * were submitted.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnVideoBitmapLoadedListener mListener;
    /** Counts single-frame requests, so only the newest one is read. */
    private int mRequest;
    /**
     * Volatile because the worker thread and the main thread read it while release() writes it.
     */
    private volatile boolean mReleased;

    public void setOnVideoBitmapLoadedListener(OnVideoBitmapLoadedListener listener) {
        mListener = listener;
    }

    /** Reads the frame at the position (ms); older requests still waiting are dropped. */
    public void loadBitmap(final int index, final ImageEntity entity, final int position) {
        // Each call takes a new number before queueing. A queued task whose number is no longer
        // the newest returns at once, so after quick seeks 1, 2 and 3, any of tasks 1 and 2 still
        // waiting do no reading.
        final int request = ++mRequest;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (request != mRequest) {
                    return;
                }
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(entity.getPath());
                    // The position is in milliseconds, and getFrameAtTime takes microseconds,
                    // hence the factor 1000. The closest sync frame is returned, so the preview
                    // may land slightly off the exact time. A null frame is still delivered.
                    deliver(index, entity, retriever.getFrameAtTime(position * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC));
                } catch (RuntimeException e) {
                    e.printStackTrace();
                } finally {
                    release(retriever);
                }
            }
        });
    }

    /** Reads frames spread evenly over the video, scaled to the view's height. */
    public void load(final View view, final ImageEntity entity) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(entity.getPath());
                    // Duration in ms times 1000 gives microseconds, split into ten slices; each
                    // frame is taken from a slice's middle. For a 20000 ms video the step is
                    // 2,000,000 µs, giving frames at 1 s, 3 s and so on up to 19 s.
                    long step = entity.getDuration() * 1000L / STRIP_FRAMES;
                    // Checking the released flag here ends the loop between frames after
                    // release().
                    for (int i = 0; i < STRIP_FRAMES && !mReleased; i++) {
                        Bitmap frame = retriever.getFrameAtTime(step * i + step / 2, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        int height = view.getHeight();
                        // Only shrinks, keeping the aspect ratio. A 1920x1080 frame in a view 90
                        // px high becomes 160x90, since 1920*90/1080 is 160. The height is skipped
                        // while the view is not yet laid out, when it is 0.
                        if (frame != null && height > 0 && frame.getHeight() > height) {
                            Bitmap scaled = Bitmap.createScaledBitmap(frame, frame.getWidth() * height / frame.getHeight(), height, true);
                            // The full-size frame is recycled once the scaled copy exists, so only
                            // the copy is delivered.
                            frame.recycle();
                            frame = scaled;
                        }
                        deliver(i, entity, frame);
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                } finally {
                    release(retriever);
                }
            }
        });
    }

    /**
     * Hops to the main thread. The released flag is checked again there, so frames read before
     * release() but posted after it never reach the listener.
     */
    private void deliver(final int index, final ImageEntity entity, final Bitmap bitmap) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mReleased && mListener != null) {
                    mListener.onVideoBitmapLoaded(index, entity, bitmap);
                }
            }
        });
    }

    /**
     * Retriever release can throw, so it is wrapped here so that a failed release never escapes
     * the worker.
     */
    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the flag before shutdownNow so that the strip loop and any pending deliveries already
     * see it. shutdownNow interrupts the running task and discards the queued ones.
     */
    public void release() {
        mReleased = true;
        mExecutor.shutdownNow();
    }
}
