/*
 * Renders camera preview frames that arrive in a SurfaceTexture bound to a generated GL texture.
 * Each frame passes through CameraInputFilter and, when one is set, a further filter, and the
 * drawn texture is handed to a VideoRecordController for encoding. When the surface is created,
 * the input filter and texture are built, and the camera is opened on a background pool once
 * camera permission is held. Each new camera frame requests a render. takeShot sets a flag that
 * the next onDrawFrame consumes by reading back the framebuffer. The blur and vignette setters
 * forward their values to both the base view and the recorder.
 */
package com.prisario.camerapro.views;

import app.camera.ThreadPools;
import util.TextureGenerator;
import app.camera2.CameraCallback;
import app.camera2.CameraController;
import core.app.editor.camera.gl.filter.CameraInputFilter;

import android.Manifest;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES10;
import android.util.AttributeSet;
import android.util.Size;
import android.view.SurfaceHolder;

import com.prisario.camerapro.activity.CameraActivity;
import com.prisario.camerapro.views.base.MagicBaseView;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class PhotoCameraView extends MagicBaseView {

    private CameraInputFilter cameraInputFilter;
    private CameraCallback listener;
    private SurfaceTexture surfaceTexture;

    /**
     * Receives the texture id and transform matrix of every drawn frame, plus the recording
     * commands and blur settings.
     */
    private com.prisario.camerapro.control.VideoRecordController encoderVideoControl;
    /**
     * Set by takeShot and cleared by onDrawFrame before it captures, so one request yields at most
     * one screenshot.
     */
    public boolean take = false;
    private TakeShotListener takeShotListener;
    /**
     * The 4x4 texture transform from the SurfaceTexture, refilled and reused on every frame.
     */
    private float[] mtx;
    /**
     * Holds the raw camera texture when no filter is set, otherwise the input filter's output
     * texture; this is what the encoder receives.
     */
    private int currentId;

    public PhotoCameraView(Context context) {
        this(context, null);
    }

    public PhotoCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
        mtx = new float[16];
        encoderVideoControl = new com.prisario.camerapro.control.VideoRecordController(context, this);
    }

    /**
     * Runs on the pool. It does nothing until the SurfaceTexture exists, and it reads the camera
     * listener that is current when it runs.
     */
    public Runnable openCameraRunnable = new Runnable() {
        @Override
        public void run() {
            if (surfaceTexture != null) {
                CameraController.getInstance().openCamera(surfaceTexture, listener);
            }
        }
    };

    public Runnable releaseCameraRunnable = new Runnable() {
        @Override
        public void run() {
            CameraController.getInstance().closeCamera();
        }
    };

    /**
     * Each new camera frame triggers a render, and onDrawFrame then latches that frame with
     * updateTexImage.
     */
    private SurfaceTexture.OnFrameAvailableListener onFrameAvailableListener = new SurfaceTexture.OnFrameAvailableListener() {
        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            requestRender();
        }
    };

    /**
     * Maps a touch point, given in 0..1 since it is mirrored as 1 - x, into camera texture space.
     * The front camera adds the sensor orientation and the back camera subtracts it; the +360
     * keeps the sum non-negative. Example: back camera, rotation 0, sensor 90 gives 270, so (0.2,
     * 0.7) becomes (0.7, 0.8). Any angle other than 0, 90 or 180 takes the last branch.
     */
    public static PointF getNewBlurCenterPoint(int surfaceRotation, int sensorOrientation, float x, float y) {

        if (CameraController.getInstance().isFrontCamera()) {
            int brotation = (surfaceRotation + sensorOrientation + 360) % 360;
            if (brotation == 0) {
                return new PointF(1 - x, y);
            } else if (brotation == 90) {
                return new PointF(y, x);
            } else if (brotation == 180) {
                return new PointF(x, 1 - y);
            } else { //270
                return new PointF(1 - y, 1 - x);
            }
        } else {
            int brotation = (surfaceRotation - sensorOrientation + 360) % 360;
            if (brotation == 0) {
                return new PointF(x, y);
            } else if (brotation == 90) {
                return new PointF(1 - y, x);
            } else if (brotation == 180) {
                return new PointF(1 - x, 1 - y);
            } else { //270
                return new PointF(y, 1 - x);
            }
        }
    }

    /**
     * Requires cameraInputFilter to exist, since onSurfaceCreated creates it. A sensor at 90 or
     * 270 means the buffer is sideways to the display, so 1920x1080 becomes previewWidth 1080 and
     * previewHeight 1920. An unknown preview size leaves everything unchanged.
     */
    private void setPreviewSize() {
        int currentRotation = CameraController.getInstance().getSensorOrientation();
        Size size = CameraController.getInstance().getPreviewSize();
        if (size == null)
            return;
        if (currentRotation == 90 || currentRotation == 270) {
            previewWidth = size.getHeight();
            previewHeight = size.getWidth();
        } else {
            previewWidth = size.getWidth();
            previewHeight = size.getHeight();
        }
        cameraInputFilter.onDisplaySizeChanged(surfaceWidth, surfaceHeight);
        adjustSize();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);
        // Skipped while either preview dimension is zero, that is, before setPreviewSize has
        // filled them.
        if (previewWidth != 0 && previewHeight != 0) {
            setPreviewSize();
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);
        // The filter object is kept across surface recreation, but init runs on every creation.
        if (cameraInputFilter == null) {
            cameraInputFilter = new CameraInputFilter(getContext());
        }
        cameraInputFilter.init();
        // The texture and SurfaceTexture are made only while textureId is -1. If generation also
        // returns -1, no SurfaceTexture exists and openCamera does nothing.
        if (textureId == -1) {
            textureId = TextureGenerator.generateTextureId();
            if (textureId != -1) {
                surfaceTexture = new SurfaceTexture(textureId);
                surfaceTexture.setOnFrameAvailableListener(onFrameAvailableListener);
            }
        }
        openCamera();
    }

    public void openCamera() {
        if (surfaceTexture != null) {
            // 建议将获取权限逻辑抽取出来
            final CameraActivity activity = (CameraActivity) getContext();
            // Without camera permission, this requests it with code 2 and returns without opening
            // the camera.
            if (!com.lb.library.permission.PermissionManager.hasPermissions(activity, Manifest.permission.CAMERA)) {
                androidx.core.app.ActivityCompat.requestPermissions(activity, new String[]{
                        Manifest.permission.CAMERA
                }, 2);
                return;
            }
            ThreadPools.executeDefault(openCameraRunnable);
        }
    }

    @Override
    protected void onFilterChanged() {
        super.onFilterChanged();
        // The input filter needs a frame buffer only when a second filter draws from its texture.
        // With no filter it draws straight to the screen, so the buffer is destroyed.
        if (cameraInputFilter != null) {
            cameraInputFilter.onInputSizeChanged(previewWidth, previewHeight);
            if (filter != null) {
                cameraInputFilter.initFrameBuffer(surfaceWidth, surfaceHeight);
            } else {
                cameraInputFilter.destroyFrameBuffer();
            }
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        super.onDrawFrame(gl);
        if (surfaceTexture == null) {
            return;
        }
        try {
            // updateTexImage must come before getTransformMatrix so the matrix matches the latched
            // frame.
            surfaceTexture.updateTexImage();
            surfaceTexture.getTransformMatrix(mtx);
            cameraInputFilter.setTextureTransformMatrix(mtx);
            currentId = textureId;
            if (filter == null) {
                cameraInputFilter.onDrawFrame(textureId, gLCubeBuffer, gLTextureBuffer);
            } else {
                currentId = cameraInputFilter.drawToTexture(textureId);
                filter.onDraw(currentId, gLCubeBuffer, gLTextureBuffer);
            }
            // The read-back happens after drawing, so it holds this frame, and the listener runs
            // on the GL thread.
            if (take) {
                take = false;
                int width = surfaceWidth;
                int height = surfaceHeight;
                IntBuffer ib = takeScreenshot(width, height);
                // The local copy keeps the null check and the call on the same listener even if
                // takeShot replaces it meanwhile.
                TakeShotListener listener = takeShotListener;
                if (listener != null) {
                    listener.onShot(ib, width, height);
                }
            }
            // 相机图像，通过 OpenGL 的渲染器
            // 进行编码
            encoderVideoControl.updateFrame(currentId, mtx);
        } catch (Exception e) {

        }
    }

    private IntBuffer takeScreenshot(int width, int height) {
        // Holds one int per pixel, each packing RGBA bytes, with rows starting from the bottom as
        // GL returns them.
        IntBuffer ib = IntBuffer.allocate(width * height);
        GLES10.glReadPixels(0, 0, width, height, GLES10.GL_RGBA, GLES10.GL_UNSIGNED_BYTE, ib);
        return ib;
    }

    public int getCurrentId() {
        return currentId;
    }

    /**
     * 开始录制视频
     * 开始之前要获取一下相机屏幕大小
     *
     * @return true 录制开始
     * false 未获取到 Surface 大小
     */
    public boolean startRecord() {
        // Returns false until the surface has a size, because the encoder is sized from it.
        if (surfaceWidth != 0 && surfaceHeight != 0) {
            encoderVideoControl.startRecording(surfaceWidth, surfaceHeight);
            return true;
        }
        return false;
    }

    public void stopRecord() {
        encoderVideoControl.stopRecording();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // The current filter is destroyed on the IO pool while the base class handles the surface
        // teardown.
        ThreadPools.executeIo(new Runnable() {
            @Override
            public void run() {
                if (filter != null) {
                    filter.destroy();
                }
            }
        });
        super.surfaceDestroyed(surfaceHolder);
    }

    /**
     * 暂停录制
     */
    public void pauseRecord() {
        encoderVideoControl.pauseRecording();
    }

    /**
     * 恢复录制
     */
    public void resumeRecord() {
        encoderVideoControl.resumeRecording();
    }

    /**
     * 相机是否停止
     */
    public boolean isStop() {
        // A fully transparent view counts as stopped.
        return getAlpha() == 0;
    }

    public void setCameraListener(CameraCallback listener) {
        this.listener = listener;
    }

    /**
     * Sizes are recomputed first, then the current filter is reapplied on the UI thread through
     * post.
     */
    public void initCamera() {
        setPreviewSize();
        post(new Runnable() {
            @Override
            public void run() {
                setFilter(mCurrentFilter);
            }
        });
    }

    @Override
    public void setBlurRadius(float radius) {
        super.setBlurRadius(radius);
        // Forwards the blurRadius field that the super call set, not the raw argument.
        encoderVideoControl.setVignette(blurRadius);
    }

    @Override
    public void setBlurCenter(float x, float y) {
        super.setBlurCenter(x, y);
        encoderVideoControl.setCenter(x, y);
    }

    @Override
    public void setVignetteParameter(int vignetteStart) {
        super.setVignetteParameter(vignetteStart);
        // The vignette start value goes to the recorder's setFilter.
        encoderVideoControl.setFilter(vignetteStart);
    }

    public boolean isVideoStarting() {
        return encoderVideoControl.isRecording();
    }

    public void takeShot(TakeShotListener takeShotListener) {
        take = true;
        this.takeShotListener = takeShotListener;
    }

    public interface TakeShotListener {
        void onShot(IntBuffer buffer, int w, int h);
    }
}
