/*
 * Runs its own EGL context on a dedicated HandlerThread and draws the camera's external texture as
 * a full-screen quad into a window surface over the given output SurfaceTexture. The constructor
 * blocks until setUp has finished on that thread. Every later GL call is posted to the same
 * handler, so it runs on the thread that owns the context. A capture draw also reads the frame
 * back as RGBA bytes for PanoramaEngine. release is queued behind any pending draws and then stops
 * the looper.
 */
package com.prisario.camerapro.module.pano;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.concurrent.CountDownLatch;

import util.TextureGenerator;

/**
 * Draws the panorama camera preview: the camera streams into {@link #getInputSurfaceTexture()},
 * and each frame is drawn onto the screen's SurfaceTexture on a GL thread of its own. A capture
 * frame is also read back and handed to the PanoramaEngine.
 */
public class PreviewRenderer {
    /**
     * Passes the position through unchanged and runs the texture coordinate through the
     * SurfaceTexture's per-frame matrix (uTex).
     */
    private static final String VERTEX = "attribute vec4 aPosition;attribute vec2 aCoord;uniform mat4 uTex;varying vec2 vCoord;"
            + "void main(){gl_Position=aPosition;vCoord=(uTex*vec4(aCoord,0.0,1.0)).xy;}";
    /**
     * An external OES sampler is needed to read a camera SurfaceTexture; the extension directive
     * must sit on its own line, hence the newline.
     */
    private static final String FRAGMENT = "#extension GL_OES_EGL_image_external : require\nprecision mediump float;"
            + "uniform samplerExternalOES sTex;varying vec2 vCoord;void main(){gl_FragColor=texture2D(sTex,vCoord);}";

    private final HandlerThread thread = new HandlerThread("PanoramaPreview");
    private final Handler handler;
    private final int width, height;
    private final boolean landscape;
    /**
     * Refilled each frame by getTransformMatrix; only the GL thread touches it.
     */
    private final float[] transform = new float[16];
    /**
     * EGL handles stay at their EGL14 "no" values until setUp assigns them; release checks the
     * display against EGL_NO_DISPLAY before tearing down.
     */
    private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    private EGLContext context = EGL14.EGL_NO_CONTEXT;
    private EGLSurface surface = EGL14.EGL_NO_SURFACE;
    /**
     * Stays null if setUp returns early, and draw then does nothing.
     */
    private SurfaceTexture input;
    private int program;
    private FloatBuffer vertices, coords;

    public PreviewRenderer(final SurfaceTexture output, int width, int height, boolean landscape) {
        this.width = width;
        this.height = height;
        this.landscape = landscape;
        thread.start();
        handler = new Handler(thread.getLooper());
        // The latch lets getInputSurfaceTexture return the value set on the GL thread once the
        // constructor returns; counting down in finally keeps the constructor from hanging if
        // setUp throws.
        final CountDownLatch ready = new CountDownLatch(1);
        handler.post(() -> {
            try {
                setUp(output);
            } finally {
                ready.countDown();
            }
        });
        // If the wait is interrupted the constructor returns at once, and input may still be null.
        try {
            ready.await();
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * Order matters: display, initialise, choose config, context, window surface, make current;
     * only then can the texture, SurfaceTexture and program be created, because GLES20 calls act
     * on the thread's current context.
     */
    private void setUp(SurfaceTexture output) {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // The version array receives the major number at index 0 and the minor at index 1.
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) return;
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        int[] attributes = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE};
        // Asks for at most one RGB888 ES2 config; a count of 0 means none matched.
        if (!EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0) || count[0] == 0) return;
        context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT, new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        surface = EGL14.eglCreateWindowSurface(display, configs[0], output, new int[]{EGL14.EGL_NONE}, 0);
        if (!EGL14.eglMakeCurrent(display, surface, surface, context)) return;
        // The texture name is made while the context is current, so the SurfaceTexture is tied to
        // this context.
        int texture = TextureGenerator.generateTextureId();
        input = new SurfaceTexture(texture);
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX));
        GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT));
        GLES20.glLinkProgram(program);
        // Corners in strip order: bottom-left, bottom-right, top-left, top-right, covering the
        // whole viewport.
        vertices = buffer(new float[]{-1, -1, 1, -1, -1, 1, 1, 1});
        // Landscape maps each corner to the same texture corner; portrait maps bottom-left to
        // (1,0), bottom-right to (1,1), top-left to (0,0) and top-right to (0,1), a quarter turn
        // of the picture.
        coords = buffer(landscape ? new float[]{0, 0, 1, 0, 0, 1, 1, 1} : new float[]{1, 0, 1, 1, 0, 0, 0, 1});
    }

    private static int shader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    /**
     * GL reads vertex data from native memory, so the buffer is direct and in native byte order (4
     * bytes per float); position 0 makes GL start reading at the first value.
     */
    private static FloatBuffer buffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    /** The texture the camera preview goes to (null when GL could not be set up). */
    public SurfaceTexture getInputSurfaceTexture() {
        // The field is written on the GL thread before the latch counts down, and the
        // constructor's await makes that write visible to the caller.
        return input;
    }

    /**
     * Queues one frame; it draws after anything already posted to the GL thread.
     */
    public void drawPreviewFrame() {
        handler.post(() -> draw(false));
    }

    /**
     * Like drawPreviewFrame, but the drawn frame is also read back and handed on.
     */
    public void drawCaptureFrame() {
        handler.post(() -> draw(true));
    }

    private void draw(boolean capture) {
        if (input == null) return;
        // Latches the newest camera frame into the texture; the transform must be read after this
        // because it belongs to the frame just latched.
        input.updateTexImage();
        input.getTransformMatrix(transform);
        GLES20.glViewport(0, 0, width, height);
        GLES20.glUseProgram(program);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int coord = GLES20.glGetAttribLocation(program, "aCoord");
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTex"), 1, false, transform, 0);
        GLES20.glEnableVertexAttribArray(position);
        // Two floats per vertex, tightly packed (stride 0).
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, vertices);
        GLES20.glEnableVertexAttribArray(coord);
        GLES20.glVertexAttribPointer(coord, 2, GLES20.GL_FLOAT, false, 0, coords);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        if (capture) {
            // Four RGBA bytes per pixel, e.g. 1080x1920 gives 8,294,400 bytes per capture. Reading
            // happens before eglSwapBuffers, since the back buffer's contents are not defined
            // after a swap.
            ByteBuffer pixels = ByteBuffer.allocate(width * height * 4);
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
            PanoramaEngine.getInstance().setFrame(pixels.array(), width, height);
        }
        EGL14.eglSwapBuffers(display, surface);
    }

    /** Frees GL and stops the thread. */
    public void release() {
        // Posted, so it runs after any draws already queued; quitSafely lets messages already due
        // finish and then stops the looper.
        handler.post(() -> {
            if (input != null) input.release();
            if (display != EGL14.EGL_NO_DISPLAY) {
                EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                EGL14.eglDestroySurface(display, surface);
                EGL14.eglDestroyContext(display, context);
                EGL14.eglTerminate(display);
            }
            thread.quitSafely();
        });
    }
}
