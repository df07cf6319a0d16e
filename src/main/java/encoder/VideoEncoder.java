package encoder;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import app.camera.FileNameFormatter;
import app.camera.CameraPreferences;

import com.lb.library.ActivityMonitor;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * A recording: the MP4 muxer that the video and audio track encoders write into. The file is
 * written in the cache first and copied into the save folder once complete
 * ({@link #getTempPath()}, {@link #getFileName()}).
 */
public class VideoEncoder {
    private final MediaMuxer mediaMuxer;
    private final String fileName;
    private final String tempPath;
    private final List<EncoderBase> encoders = new ArrayList<>();
    private int encoderCount;
    private int startedCount;
    private int releasedCount;
    private boolean isStarted;
    private boolean paused;
    private long pauseStartUs;
    private long pausedUs;

    public VideoEncoder() throws IOException {
        Context context = ActivityMonitor.getInstance().getApplication();
        String name = FileNameFormatter.generateFileName(FileNameFormatter.videoNameFormat, System.currentTimeMillis()) + ".mp4";
        fileName = new File(CameraPreferences.getInstance().getSavePath(), name).getAbsolutePath();
        File cache = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        tempPath = new File(cache, name).getAbsolutePath();
        new File(fileName).getParentFile().mkdirs();
        mediaMuxer = new MediaMuxer(tempPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    public String getFileName() {
        return fileName;
    }

    public String getTempPath() {
        return tempPath;
    }

    /** The file goes from the cache to the save folder, so the temporary copy is deleted afterwards. */
    public boolean shouldDeleteTempFile() {
        return !tempPath.equals(fileName);
    }

    synchronized void addEncoder(EncoderBase encoder) {
        encoders.add(encoder);
        encoderCount++;
    }

    /** Prepares every track's codec. */
    public void start() throws IOException {
        for (EncoderBase encoder : new ArrayList<>(encoders)) {
            encoder.prepare();
        }
    }

    public void startEncoding() {
        for (EncoderBase encoder : encoders) {
            encoder.startRecording();
        }
    }

    public void stop() {
        for (EncoderBase encoder : encoders) {
            encoder.stopRecording();
        }
    }

    public synchronized void pause() {
        if (!paused) {
            paused = true;
            pauseStartUs = System.nanoTime() / 1000L;
        }
    }

    public synchronized void resume() {
        if (paused) {
            paused = false;
            pausedUs += System.nanoTime() / 1000L - pauseStartUs;
        }
    }

    synchronized boolean isPaused() {
        return paused;
    }

    synchronized long getPausedUs() {
        return pausedUs;
    }

    synchronized boolean isStarted() {
        return isStarted;
    }

    synchronized int addTrack(MediaFormat format) {
        if (isStarted) throw new IllegalStateException("muxer already started");
        return mediaMuxer.addTrack(format);
    }

    /** Starts the muxer once every track was added; true when it runs. */
    synchronized boolean startMuxer() {
        startedCount++;
        if (encoderCount > 0 && startedCount == encoderCount) {
            mediaMuxer.start();
            isStarted = true;
            notifyAll();
        }
        return isStarted;
    }

    synchronized void writeSampleData(int trackIndex, ByteBuffer data, MediaCodec.BufferInfo info) {
        if (startedCount > 0 && isStarted) {
            mediaMuxer.writeSampleData(trackIndex, data, info);
        }
    }

    /** A started track ended; once every track ended the file is closed and the listeners told. */
    synchronized void stopTrack() {
        startedCount--;
        finishIfDone();
    }

    /** A track that never started leaves the recording. */
    synchronized void dropTrack() {
        finishIfDone();
    }

    private void finishIfDone() {
        if (++releasedCount < encoders.size()) return;
        if (isStarted) {
            try {
                mediaMuxer.stop();
            } catch (IllegalStateException e) {
                // no sample was written; release below still closes the file
            }
            isStarted = false;
        }
        mediaMuxer.release();
        for (EncoderBase encoder : encoders) {
            if (encoder.listener != null) encoder.listener.onStopped(encoder);
        }
        encoders.clear();
    }
}
