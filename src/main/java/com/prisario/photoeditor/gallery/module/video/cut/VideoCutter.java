/*
 * Copies a time range of a video into a new MP4 on a worker thread. start marks a cut as running
 * and runs cut. It then deletes the output on failure or hands it to the media scanner, and posts
 * the result to the main thread. cut selects every audio and video track and copies their formats
 * and the rotation into a MediaMuxer. It seeks to the key frame at or before the start and copies
 * interleaved samples, rebasing their times to 0, until one lies past the end. The volatile
 * mReleased flag, which release can set from any thread, ends the copy loop and silences all
 * posted callbacks.
 */
package com.prisario.photoeditor.gallery.module.video.cut;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Looper;

import com.lb.library.ActivityMonitor;
import com.prisario.photoeditor.gallery.entity.ImageEntity;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Writes a time range of a video to a new MP4 file without re-encoding: the samples of every
 * audio and video track from the key frame at or before the start up to the end are copied. One
 * cut runs at a time; the new file is handed to the media scanner.
 */
public class VideoCutter {

    /**
     * Static, so it is shared by all instances and isRunning reports a cut from any VideoCutter.
     */
    private static volatile boolean sRunning;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private volatile boolean mReleased;

    public static boolean isRunning() {
        return sRunning;
    }

    /** Cuts start..end (ms) of the video to outputPath on a background thread. */
    public void start(final ImageEntity entity, final String outputPath, final long startMs, final long endMs,
                      final VideoCutListener listener) {
        // Set before the thread starts, so isRunning is already true when start returns.
        sRunning = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    // Times arrive in milliseconds and the extractor works in microseconds: 2500
                    // ms becomes 2 500 000 µs.
                    ok = cut(entity.getPath(), outputPath, startMs * 1000, endMs * 1000, listener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Any failure, exception or release leaves no partial file behind; only a finished
                // cut is scanned so that it shows up in the media store.
                if (!ok) {
                    new File(outputPath).delete();
                } else {
                    MediaScannerConnection.scanFile(ActivityMonitor.getInstance().getApplication(), new String[]{outputPath}, null, null);
                }
                // Cleared before the result is posted, so a new cut may already be running when
                // the listener is told.
                sRunning = false;
                final String result = ok ? outputPath : null;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mReleased) {
                            listener.onVideoCutComplete(result);
                        }
                    }
                });
            }
        }).start();
    }

    private boolean cut(String inputPath, String outputPath, long startUs, long endUs, final VideoCutListener listener) throws Exception {
        // Creates the output folder if needed so the muxer can open the file.
        new File(outputPath).getParentFile().mkdirs();
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(inputPath);
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int trackCount = extractor.getTrackCount();
            // Maps each extractor track index to its muxer track index; -1 marks tracks that are
            // not copied, and their samples are skipped.
            int[] trackMap = new int[trackCount];
            // At least 1 MiB, grown to the largest max input size any copied track declares, since
            // each sample must fit into the buffer in one read.
            int bufferSize = 1024 * 1024;
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && (mime.startsWith("video/") || mime.startsWith("audio/"))) {
                    extractor.selectTrack(i);
                    trackMap[i] = muxer.addTrack(format);
                    if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                        bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                    }
                } else {
                    trackMap[i] = -1;
                }
            }
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(inputPath);
                // The rotation is kept so the cut plays upright like the source; it has to be set
                // before muxer.start.
                String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                if (rotation != null) {
                    muxer.setOrientationHint(Integer.parseInt(rotation));
                }
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
            // Copying cannot start in the middle of a group of pictures, so the output begins at
            // the previous key frame and may start a little before startUs.
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            long firstUs = -1;
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // All tracks and the orientation were added above, as MediaMuxer requires before
            // start.
            muxer.start();
            while (!mReleased) {
                info.offset = 0;
                info.size = extractor.readSampleData(buffer, 0);
                // A negative size means the extractor has no more samples.
                if (info.size < 0) {
                    break;
                }
                long time = extractor.getSampleTime();
                // Samples arrive interleaved in time order, so the first sample of any track past
                // the end stops all tracks.
                if (time > endUs) {
                    break;
                }
                int track = trackMap[extractor.getSampleTrackIndex()];
                if (track >= 0) {
                    if (firstUs < 0) {
                        firstUs = time;
                    }
                    // Times are rebased to the first copied sample: a key frame at 4 200 000 µs is
                    // written at 0, and a sample at 4 233 000 µs at 33 000.
                    info.presentationTimeUs = time - firstUs;
                    // Only the key-frame flag is carried over, translated from the extractor flag
                    // to the codec flag.
                    info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                    muxer.writeSampleData(track, buffer, info);
                    // Example: startUs 2 000 000, endUs 6 000 000 and a sample at 3 000 000 give
                    // 0.25; an empty range reports 1.
                    final float progress = endUs > startUs ? Math.min(1f, (time - startUs) / (float) (endUs - startUs)) : 1f;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!mReleased) {
                                listener.onVideoCutProgress(progress);
                            }
                        }
                    });
                }
                extractor.advance();
            }
            muxer.stop();
            // False when released mid-copy or when no sample was written, so start deletes the
            // file in both cases.
            return !mReleased && firstUs >= 0;
        } finally {
            extractor.release();
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /** Stops a running cut; its file is removed and no listener call follows. */
    public void release() {
        mReleased = true;
    }
}
