/*
 * A GLSurfaceView that is its own renderer in WHEN_DIRTY mode, so frames are drawn only after
 * requestRender. The drawn chain is built on the calling thread by FilterManager from the chosen
 * look plus the stored blur centre and radius, vignette and colour temperature, then swapped in on
 * the GL thread through queueEvent. The old chain is destroyed unless it is reused. The blur and
 * vignette setters only store values, and updateGroupFilter must be called to apply them.
 * adjustSize rewrites the texture coordinates in place to crop the camera frame.
 */
package com.prisario.camerapro.views.base;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import app.camera2.CameraController;
import app.effect.FilterManager;

import core.lib.editor.gpu.filter.base.AdjustFilterGroup;

import filter.GpuFilter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The GL camera preview's base: renders on demand, keeps the chosen filter with the blur, vignette
 * and colour-temperature stages built around it (FilterManager.buildFilterChain), and crops the
 * camera frame to fill the view.
 */
public abstract class MagicBaseView extends GLSurfaceView implements GLSurfaceView.Renderer {
    /**
     * Full-screen quad in triangle-strip order: bottom-left, bottom-right, top-left, top-right.
     */
    private static final float[] CUBE = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * Texture coordinates flipped vertically against CUBE (bottom-left vertex gets (0,1)), which
     * is the same as adjustSize's output with no crop.
     */
    private static final float[] TEXTURE = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    /** The chain being drawn, null for the plain camera picture. */
    protected GpuFilter filter;
    /** The look the user chose, which the chain is built around. */
    protected GpuFilter mCurrentFilter;
    protected int textureId = -1;
    protected int surfaceWidth, surfaceHeight;
    protected int previewWidth, previewHeight;
    /**
     * gLTextureBuffer is overwritten in place by adjustSize.
     */
    public final FloatBuffer gLCubeBuffer;
    public final FloatBuffer gLTextureBuffer;
    /**
     * These defaults match the values resetBlur restores; the centre is given as a fraction of the
     * view.
     */
    protected float blurRadius = 0.3f;
    private float centerX = 0.5f, centerY = 0.5f;
    private int vignetteProgress = 50;
    private int colorTemperatureProgress = 50;

    public MagicBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gLCubeBuffer = buffer(CUBE);
        gLTextureBuffer = buffer(TEXTURE);
        setEGLContextClientVersion(2);
        setRenderer(this);
        // Draws only on request, so setFilter calls requestRender itself.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    private static FloatBuffer buffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glDisable(GL10.GL_DITHER);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glEnable(GL10.GL_CULL_FACE);
        GLES20.glEnable(GL10.GL_DEPTH_TEST);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        surfaceWidth = width;
        surfaceHeight = height;
        // Resizes the current chain to the new surface.
        onFilterChanged();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // The base frame only clears colour and depth.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    }

    /** On the GL thread, after the chain changed: sizes the new chain to the surface. */
    protected void onFilterChanged() {
        if (filter != null) {
            filter.onOutputSizeChanged(surfaceWidth, surfaceHeight);
        }
    }

    /** Crops the camera frame (previewWidth x previewHeight, already turned upright) to fill the view. */
    protected void adjustSize() {
        // If any size is still 0, the previous coordinates are kept.
        if (previewWidth == 0 || previewHeight == 0 || surfaceWidth == 0 || surfaceHeight == 0) return;
        // Uses the larger scale so the frame covers the view, e.g. a 1080x1920 surface and a
        // 1080x1440 frame give max(1, 1.333) = 1.333, so dx = (1 - 0.75)/2 = 0.125 and dy = 0,
        // cropping 12.5% from each side.
        float ratio = Math.max(surfaceWidth / (float) previewWidth, surfaceHeight / (float) previewHeight);
        float dx = (1f - surfaceWidth / (previewWidth * ratio)) / 2f;
        float dy = (1f - surfaceHeight / (previewHeight * ratio)) / 2f;
        float[] texture = {dx, 1f - dy, 1f - dx, 1f - dy, dx, dy, 1f - dx, dy};
        // clear, put and position(0) overwrite the shared buffer and rewind it for GL.
        gLTextureBuffer.clear();
        gLTextureBuffer.put(texture).position(0);
    }

    /** Chooses the look; the chain with the current blur, vignette and colour temperature is rebuilt on the GL thread. */
    public void setFilter(GpuFilter gpuFilter) {
        mCurrentFilter = gpuFilter;
        // Built on the calling thread with the settings as they stand now, including whether the
        // front camera is active.
        final GpuFilter chain = FilterManager.buildFilterChain(gpuFilter, CameraController.getInstance().isFrontCamera(), false,
                centerX, centerY, blurRadius, vignetteProgress, colorTemperatureProgress);
        queueEvent(new Runnable() {
            @Override
            public void run() {
                // The swap and any destroy happen on the GL thread, so no frame sees a
                // half-replaced chain.
                GpuFilter old = filter;
                filter = chain;
                // The old chain is kept if it is the new chain or one of its direct members, e.g.
                // when the old chain was the chosen look that is now wrapped in a group.
                if (old != null && old != chain && !contains(chain, old)) {
                    old.destroy();
                }
                if (filter != null) {
                    filter.ifNeedInit();
                }
                onFilterChanged();
            }
        });
        // GLSurfaceView runs queued events before drawing, so the new chain is in place for this
        // frame.
        requestRender();
    }

    private static boolean contains(GpuFilter chain, GpuFilter f) {
        // Checks only the direct members of an AdjustFilterGroup.
        return chain instanceof AdjustFilterGroup && ((AdjustFilterGroup) chain).getFilters().contains(f);
    }

    /** Builds the chain again after a setting (blur, vignette, HDR, ...) changed. */
    public void updateGroupFilter() {
        setFilter(mCurrentFilter);
    }

    /** The stage of the given type in the chain, or null when the chain has none. */
    public GpuFilter getFilter(Class<? extends GpuFilter> type) {
        // Returns the chain itself if it matches, otherwise the first direct member of a group
        // that does.
        if (type.isInstance(filter)) return filter;
        if (filter instanceof AdjustFilterGroup) {
            for (GpuFilter f : ((AdjustFilterGroup) filter).getFilters()) {
                if (type.isInstance(f)) return f;
            }
        }
        return null;
    }

    /** The chain being drawn, which the video encoder draws too. */
    public GpuFilter getFilterType() {
        return filter;
    }

    public void setBlurRadius(float radius) {
        // Stored only; it applies when the chain is next rebuilt.
        blurRadius = radius;
    }

    public void setBlurCenter(float x, float y) {
        centerX = x;
        centerY = y;
    }

    public void resetBlur() {
        // Restores the field defaults without rebuilding the chain.
        centerX = centerY = 0.5f;
        blurRadius = 0.3f;
    }

    public void setVignetteParameter(int progress) {
        // Stored only, unlike setColorTemperature, which rebuilds the chain at once.
        vignetteProgress = progress;
    }

    public void setColorTemperature(int progress) {
        colorTemperatureProgress = progress;
        updateGroupFilter();
    }

    public float getBlurRadius() {
        return blurRadius;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public int getVignetteProgress() {
        return vignetteProgress;
    }

    public int getColorTemperatureProgress() {
        return colorTemperatureProgress;
    }
}
