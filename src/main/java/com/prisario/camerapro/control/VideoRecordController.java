/*
 * Records camera video and audio into a file through a shared encoder. startRecording fits the
 * requested size to the H.264 encoder's limits and builds a VideoEncoder with video and audio
 * encoders attached to it through one listener. When the video encoder reports that it has
 * started, it is bound on the camera view's GL thread as the renderer that updateFrame and the
 * filter setters feed. stopRecording reads the output details and stops, and onStopped unbinds the
 * renderer, moves any temp file to the final name, and registers the video with its duration.
 */
package com.prisario.camerapro.control;

import app.camera.PhotoSaver;
import app.camera.ThreadPools;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.opengl.EGL14;
import android.text.TextUtils;

import com.prisario.camerapro.views.PhotoCameraView;

import storage.AppContext;

import encoder.AudioEncoder;
import encoder.CodecHelper;
import encoder.EncoderBase;
import encoder.VideoEncoder;
import encoder.VideoEncoder2;

import java.io.File;
import java.io.IOException;

public class VideoRecordController {

    /**
     * Reacts only to VideoEncoder2 events, so the audio encoder's start and stop change nothing
     * here.
     */
    private final EncoderBase.EncoderListener listener = new EncoderBase.EncoderListener() {
        @Override
        public void onStarted(EncoderBase encoderBase) {
            if (encoderBase instanceof VideoEncoder2) {
                // The start time is taken here rather than in startRecording, so the recorded
                // duration begins when video encoding begins.
                VideoRecordController.this.startTime = System.currentTimeMillis();
                bindRenderer((VideoEncoder2) encoderBase);
            }
        }

        @Override
        public void onStopped(EncoderBase encoderBase) {
            if (encoderBase instanceof VideoEncoder2) {
                bindRenderer(null);
                // The flag is cleared before the copy so that a repeated stop does not copy again;
                // the temp file is copied to fileName and then deleted.
                if (deleteTempFile && !TextUtils.isEmpty(VideoRecordController.this.tempPath)) {
                    deleteTempFile = false;
                    AppContext.copyFile(tempPath, fileName, false);
                    new File(tempPath).delete();
                }
                // Duration is the milliseconds from onStarted to now, and the start time is passed
                // as well.
                PhotoSaver.insertImageEntity(VideoRecordController.this.context, fileName, 3, VideoRecordController.this.videoWidth, VideoRecordController.this.videoHeight, System.currentTimeMillis() - VideoRecordController.this.startTime, VideoRecordController.this.startTime, 0);
                // The context given to the constructor must implement ThreadPools.LoadEndListener,
                // or this cast throws ClassCastException.
                ThreadPools.loadLatestPhotoPath((ThreadPools.LoadEndListener) VideoRecordController.this.context);
                // Cleared so that the next stopRecording supplies a fresh name.
                VideoRecordController.this.fileName = null;
            }
        }
    };
    private final PhotoCameraView cameraView;
    private final Context context;
    /**
     * Set only on the GL thread by bindRenderer; null before encoding starts and after it stops,
     * which turns the setters below into no-ops.
     */
    private VideoEncoder2 renderer;
    private String fileName;
    /**
     * Non-null from startRecording until stopRecording or a failed start; isRecording relies only
     * on this.
     */
    private VideoEncoder recorder;
    private long startTime;
    private String tempPath;
    private boolean deleteTempFile;
    private int videoWidth;
    private int videoHeight;

    public VideoRecordController(Context context, PhotoCameraView photoCameraView) {
        this.cameraView = photoCameraView;
        this.context = context;
    }

    /**
     * Queued onto the camera view's GL thread so that eglGetCurrentContext returns the view's
     * context for the encoder to share; passing null just unbinds.
     */
    private void bindRenderer(VideoEncoder2 encoderBase) {
        cameraView.queueEvent(new Runnable() {
            public void run() {
                synchronized (this) {
                    if (encoderBase != null) {
                        // Sends the view's current filter, blur, center and vignette values first,
                        // so the recording begins with the look shown on screen.
                        encoderBase.drawFrame(cameraView.getFilterType(), cameraView.getBlurRadius(), cameraView.getCenterX(), cameraView.getCenterY(), cameraView.getVignetteProgress());
                        encoderBase.setEglContext(EGL14.eglGetCurrentContext(), cameraView.getCurrentId());
                        encoderBase.setTextureBuffer(cameraView.gLTextureBuffer);
                        encoderBase.setVertexBuffer(cameraView.gLCubeBuffer);
                    }
                    renderer = encoderBase;
                }
            }
        });
    }

    /**
     * Turns false as soon as stopRecording runs, even though the renderer stays bound until
     * onStopped.
     */
    public boolean isRecording() {
        return recorder != null;
    }

    /**
     * Called once per preview frame; frames that arrive before onStarted binds the renderer are
     * dropped.
     */
    public void updateFrame(int mode, float[] matrix) {
        if (renderer != null) {
            renderer.setMode(mode);
            renderer.frameAvailable(matrix);
        }
    }

    public void pauseRecording() {
        if (recorder != null) {
            recorder.pause();
        }
    }

    public void resumeRecording() {
        if (recorder != null) {
            recorder.resume();
        }
    }

    public void setCenter(float x, float y) {
        if (renderer != null) {
            renderer.setOffset(x, y);
        }
    }

    public void setVignette(float f) {
        if (renderer != null) {
            renderer.setAngle(f);
        }
    }

    public void setFilter(int filterType) {
        if (renderer != null) {
            renderer.setFilter(filterType);
        }
    }

    /**
     * Requires CodecHelper.findEncoder to find a video/avc encoder; the final, possibly reduced
     * size in videoWidth and videoHeight is also used for the saved entry.
     */
    public void startRecording(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        MediaCodecInfo mediaCodecInfo = CodecHelper.findEncoder("video/avc");
        MediaCodecInfo.CodecCapabilities codecCapabilities = mediaCodecInfo.getCapabilitiesForType("video/avc");
        MediaCodecInfo.VideoCapabilities videoCapabilities = codecCapabilities.getVideoCapabilities();
        int widthOutRange = videoCapabilities.getSupportedWidths().getUpper();
        int heightOutRange = videoCapabilities.getSupportedHeights().getUpper();
        boolean outOfWidth = videoWidth > widthOutRange;
        boolean outOfHeight = videoHeight > heightOutRange;
        // shrink the size to what the encoder supports, keeping the aspect ratio
        if (outOfWidth || outOfHeight) {
            if (outOfWidth && outOfHeight) {
                // Both too large: the smaller factor fits both sides, e.g. 4096x2304 with limits
                // 1920x1088 gives min(0.472, 0.469) = 0.46875 and a size of 1920x1080.
                float s = Math.min(heightOutRange / (float) height, widthOutRange / (float) width);
                videoWidth = (int) (videoWidth * s);
                videoHeight = (int) (videoHeight * s);
            } else if (outOfWidth) {
                // Only the width is too large: width is set to the limit and height follows the
                // ratio, e.g. 2560x1080 with a 1920 limit gives 1920x810.
                float ratio = videoWidth / (float) videoHeight;
                videoWidth = widthOutRange;
                videoHeight = (int) (videoWidth / ratio);
            } else {
                float ratio = videoWidth / (float) videoHeight;
                videoHeight = heightOutRange;
                videoWidth = (int) (videoHeight * ratio);
            }
        }
        try {
            recorder = new VideoEncoder();
            // Neither new encoder is kept in a field; the video one reaches this class only
            // through onStarted on the listener.
            new VideoEncoder2(recorder, listener, videoWidth, videoHeight, context);
            new AudioEncoder(recorder, listener);
            recorder.start();
            recorder.startEncoding();
        } catch (IOException ignored) {
            // A failed setup leaves isRecording false and nothing bound.
            recorder = null;
        }
    }

    public void stopRecording() {
        if (recorder != null) {
            // The output details are read before the recorder is stopped, because
            // onStopped needs them to finalize the file.
            fileName = recorder.getFileName();
            tempPath = recorder.getTempPath();
            deleteTempFile = recorder.shouldDeleteTempFile();
            recorder.stop();
            // Dropping the recorder here makes pause, resume and stop no-ops until the next start.
            recorder = null;
        }
    }
}
