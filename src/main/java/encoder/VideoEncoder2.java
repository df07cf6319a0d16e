/*
 * Encodes frames to H.264 through a MediaCodec whose input is a Surface, with an EncoderRenderer
 * drawing each frame into that Surface. prepare picks an AVC encoder, configures it and creates
 * the input Surface. setEglContext then hands that Surface, a shared GL context and a texture id
 * to the renderer. Each frame goes through frameAvailable, and the setters forward view state to
 * the renderer.
 */
package encoder;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.opengl.EGLContext;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.FloatBuffer;

import app.camera2.CameraUtils;
import filter.GpuFilter;
import render.EncoderRenderer;

public class VideoEncoder2 extends EncoderBase {
    private final static String TAG = "MediaVideoEncoder";

    private final int width;
    private final int height;

    private Surface inputSurface;

    private EncoderRenderer renderer;

    public VideoEncoder2(VideoEncoder muxer, EncoderListener listener, int width, int height, Context context) {
        super(muxer, listener);
        // Odd sizes are cut by one to an even value, so 641x481 becomes 640x480, since AVC's 4:2:0
        // chroma layout needs even dimensions.
        this.width = width % 2 != 0 ? width - 1 : width;
        this.height = height % 2 != 0 ? height - 1 : height;
        renderer = EncoderRenderer.create(TAG, context);
    }

    protected static int[] COLOR_FORMATS = {MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface,};

    private static boolean isSupportedColorFormat(int colorFormat) {
        int n = COLOR_FORMATS != null ? COLOR_FORMATS.length : 0;
        for (int i = 0; i < n; i++) {
            if (COLOR_FORMATS[i] == colorFormat) {
                return true;
            }
        }
        return false;
    }

    protected static int selectColorFormat(final MediaCodecInfo codecInfo, final String mime_type) {
        int result = 0;
        final MediaCodecInfo.CodecCapabilities caps;
        try {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            caps = codecInfo.getCapabilitiesForType(mime_type);
        } finally {
            Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
        }
        for (int i = 0; i < caps.colorFormats.length; i++) {
            final int colorFormat = caps.colorFormats[i];
            if (isSupportedColorFormat(colorFormat)) {
                result = colorFormat;
                break;
            }
        }
        // A result of 0 means none of the codec's formats is in COLOR_FORMATS. It is logged and
        // returned, and selectCodec then skips this codec.
        if (result == 0)
            Log.e(TAG, "couldn't find a good color format for " + codecInfo.getName() + " / " + mime_type);
        return result;
    }

    protected static MediaCodecInfo selectCodec(final String mime_type) {
        // Walks codecs by index and returns the first encoder that lists the MIME type (ignoring
        // case) and supports Surface input, or null if none does.
        final int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            final MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (codecInfo.isEncoder()) {
                final String[] types = codecInfo.getSupportedTypes();
                for (int j = 0; j < types.length; j++) {
                    if (types[j].equalsIgnoreCase(mime_type)) {
                        if (selectColorFormat(codecInfo, mime_type) > 0) {
                            return codecInfo;
                        }
                    }
                }
            }
        }
        return null;
    }


    @Override
    protected void prepare() throws IOException {
        // Resets the base-class track, end-of-stream and muxer flags before a new codec is set up.
        trackIndex = -1;
        endOfStream = false;
        muxerStarted = false;

        final MediaCodecInfo videoCodecInfo = selectCodec("video/avc");
        // With no suitable encoder it returns before any codec, Surface or listener call is made,
        // so inputSurface stays null.
        if (videoCodecInfo == null) {
            return;
        }

        final MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
        // The Surface color format matches createInputSurface below. 25 fps with a one-second
        // key-frame interval gives one I-frame every 25 frames.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, CameraUtils.estimateBitrate(25, width, height));
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 25);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);

        mediaCodec = MediaCodec.createEncoderByType("video/avc");
        // createInputSurface must come after configure and before start, as MediaCodec requires
        // for Surface input.
        mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        inputSurface = mediaCodec.createInputSurface();
        mediaCodec.start();

        if (listener != null) {
            // An exception from the callback is logged and swallowed, so prepare does not throw
            // after the codec has already started.
            try {
                listener.onPrepared(this);
            } catch (final Exception e) {
                Log.e(TAG, "prepare:", e);
            }
        }
    }

    @Override
    protected void release() {
        if (inputSurface != null) {
            inputSurface.release();
            // Fields are nulled so a second release skips them and the null-checked setters turn
            // into no-ops.
            inputSurface = null;
        }
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
        super.release();
    }

    @Override
    protected void signalEndOfStream() {
        // Surface input has no input buffers to flag, so end of stream is signalled on the codec
        // itself.
        mediaCodec.signalEndOfInputStream();
        endOfStream = true;
    }

    public boolean frameAvailable(float[] transform) {
        // Draws only when the base class accepts the frame, and returns that same answer to the
        // caller.
        boolean result = super.notifyFrameAvailable();
        if (result) {
            renderer.draw(transform);
        }
        return result;
    }

    public void setOffset(float x, float y) {
        if (renderer != null) {
            renderer.setOffset(x, y);
        }
    }

    public void setAngle(float angle) {
        if (renderer != null) {
            renderer.setAngle(angle);
        }
    }

    public void setVertexBuffer(FloatBuffer floatBuffer) {
        if (renderer != null) {
            renderer.setVertexBuffer(floatBuffer);
        }
    }

    public void setEglContext(EGLContext shared_context, int tex_id) {
        // Needs the Surface made in prepare, so call it only after prepare has succeeded.
        renderer.setEglContext(shared_context, tex_id, inputSurface, true);
    }

    public void drawFrame(GpuFilter filter, float sx, float sy, float angle, int cameraId) {
        if (renderer != null) {
            // The size is re-sent on each call with the even-rounded values. The frame itself is
            // drawn later, in frameAvailable.
            renderer.setSize(width, height);
            renderer.setFrameParams(filter, sx, sy, angle, cameraId);
        }
    }

    public void setTextureBuffer(FloatBuffer floatBuffer) {
        if (renderer != null) {
            renderer.setTextureBuffer(floatBuffer);
        }
    }

    public void setMode(int zoomMode) {
        if (renderer != null) {
            renderer.setMode(zoomMode);
        }
    }

    public void setFilter(int filter) {
        if (renderer != null) {
            renderer.setFilter(filter);
        }
    }
}
