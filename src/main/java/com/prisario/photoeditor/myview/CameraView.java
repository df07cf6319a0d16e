/*
 * Shows the live camera through OpenGL. onSurfaceCreated makes the external texture and its
 * SurfaceTexture. onSurfaceChanged opens the camera through initCamera, which picks picture and
 * preview sizes and starts streaming into that texture. onDrawFrame then draws each frame through
 * CameraInputFilter and, if set, the effect filter mFilter. Touch gestures drive tap-to-focus,
 * opening the gallery and switching cameras. Camera calls are synchronized on the view, because
 * the GL thread, the UI thread and camera callbacks all touch mCamera and the flags isPreviewing
 * and isStop. Stills go through onTakePicture to CameraPictureCallback, while takeShot reads back
 * the rendered frame.
 */
package com.prisario.photoeditor.myview;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.location.Location;
import android.opengl.GLES10;
import android.opengl.GLES20;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import core.app.editor.camera.gl.filter.CameraInputFilter;
import app.filter.catalog.RawResourceLoader;

import com.prisario.photoeditor.activity.CameraActivity;
import com.prisario.photoeditor.app.App;
import com.prisario.photoeditor.entity.CameraSize;
import com.prisario.photoeditor.utils.CameraPrefs;
import com.prisario.photoeditor.utils.LocationHelper;
import com.prisario.photoeditor.utils.PhotoUtils;
import com.prisario.photoeditor.utils.SoundPlayer;
import com.lb.library.DensityUtils;
import com.lb.library.ToastUtils;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import photo.selfie.beauty.candy.camera.R;

public class CameraView extends DoubleMagicDisplay {
    private int maxExposureCompensation = 0;
    private int minExposureCompensation = 0;
    private Camera mCamera = null;
    private SurfaceTexture mSurfaceTexture;
    /**
     * One callback instance serves every capture; it reads cameraSize, mFilter and the listeners
     * from this view when a picture arrives.
     */
    private Camera.PictureCallback mPictureCallback = new CameraPictureCallback(this);
    private int mCameraID;
    private CameraOverlayView mOverlayView;
    private boolean isFaceDetectionStarted;
    /**
     * Holds the focus mode last chosen by focus(); a tap checks it for "fixed" to decide whether
     * autofocus can be started.
     */
    private String mFocusMode;
    private boolean isFlashSupport;
    private int displayOrientation;
    private Camera.Size previewSize;
    private boolean enableCaptureSound;
    /**
     * Posted 1500 ms after a tap when touch-to-shoot is on. Camera switches and picture-size
     * changes remove it so it does not fire on a restarted camera.
     */
    private Runnable snapRunnable = new Runnable() {
        @Override
        public void run() {
            mActivity.onShutterClick();
        }
    };
    /**
     * Set by takeShot from any thread and cleared by onDrawFrame on the GL thread, which then
     * reads back the next drawn frame.
     */
    public boolean take = false;
    protected Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {

        @Override
        public void onShutter() {
        }
    };
    private CameraInputFilter mCameraInputFilter;
    /**
     * Receives the SurfaceTexture transform on every frame. It is passed to the input filter so
     * the camera image is sampled with the orientation and cropping the texture reports.
     */
    private float[] mtx = new float[16];
    private CameraInitListener cameraInitListener;
    /**
     * The picture size in use. It comes from saved preferences or from the defaults chosen in
     * initCamera, and setCameraPictureSize replaces it. The capture tasks read it to size their
     * decodes.
     */
    CameraSize cameraSize;
    /**
     * 判断是否为前置摄像头
     */
    boolean isFrontCamera;
    /**
     * Offers at most one size per aspect class (square, 4:3, 16:9, screen ratio), or the first
     * supported size if none qualifies.
     */
    private ArrayList<Camera.Size> pictureSizes;
    private TakeShotListener takeShotListener;
    PictureTakenListener onPictureTaken;
    boolean isPreviewing = false;
    /**
     * Sensor info for the open camera. Its orientation decides the preview width/height swap and
     * the JPEG rotation.
     */
    private Camera.CameraInfo info;
    private GestureDetector gestureDetector;
    /**
     * True while the camera is being restarted. switchCamera refuses to run until startPreview
     * clears it 50 ms after the preview starts again.
     */
    private boolean isStop = false;
    CameraActivity mActivity;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mActivity = (CameraActivity) context;

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                mActivity.hiddenFilter();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                float velocityY1 = Math.abs(velocityY);
                float deltaX = e1.getX() - e2.getX();
                float deltaY = Math.abs(e1.getY() - e2.getY());
                float distance = DensityUtils.dp2px(mActivity, 88f);
                if (deltaX > distance && deltaY < distance && velocityX < -120) {
                    mActivity.openGallery();
                }
                // 纵向滑动
                else if (deltaY > distance && velocityY1 > 120 && deltaX < distance) {
                    mActivity.switchCamera();
                }
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap shows the focus marker, drops old focus and metering areas, sets new ones
                // around the tap and runs autofocus unless the mode is fixed. A fixed-focus camera
                // is reported as a failed focus at once.
                float x = e.getX();
                float y = e.getY();
                mOverlayView.onFocusTouch(x, y);
                synchronized (this) {
                    if (mCamera != null) {
                        clearCameraFocus();
                        focus(x, y);
                        if (!"fixed".equals(mFocusMode)) {
                            mCamera.autoFocus(new Camera.AutoFocusCallback() {
                                @Override
                                public void onAutoFocus(boolean success, Camera camera) {
                                    mOverlayView.isFocusSuccess(success);
                                    if (success) {
                                        SoundPlayer.getInstance().playSound(R.raw.camera_focus);
                                    }
                                }
                            });
                        } else {
                            mOverlayView.isFocusSuccess(false);
                        }
                        // With touch-to-shoot on and the more panel closed, the shutter fires 1.5
                        // s after the tap, through snapRunnable.
                        if (CameraPrefs.getInstance().isTouchTakeShoot() && mActivity.isMoreViewDismiss()) {
                            postDelayed(snapRunnable, 1500);
                        }
                        // Exposure compensation is reset on each tap, and the exposure bar is then
                        // shown even when no camera is open.
                        mActivity.resetExposure();
                    }
                }
                mActivity.showExposureBar();
                return true;
            }
        });
    }

    /**
     * Maps a screen point to the camera area space, which runs from -1000 to 1000. The tap's y
     * becomes the Rect's left edge and its mirrored x the top edge, with a square side of r*300.
     * Example: screenHeight 2000 and y 1000 give 0, which clamp turns into -150.
     */
    private Rect calculateTapArea(float x, float y, float r) {
        int width = Float.valueOf(r * 300).intValue();
        int top = clamp(Float.valueOf((y / App.screenHeight) * 2000 - 1000).intValue(), width);
        int left = clamp(Float.valueOf(((App.screenWidth - x) / App.screenWidth) * 2000 - 1000).intValue(), width);
        return new Rect(top, left, top + width, left + width);
    }

    /**
     * Returns the start of a span of the given width around x, shifted inward if it would pass
     * ±1000. Example: x 900 with width 300 gives 700; x -900 gives -700; x 0 gives -150, so the
     * span is centred on the point.
     */
    private int clamp(int x, int width) {
        if (Math.abs(x) + width > 1000) {
            if (x > 0) {
                return 1000 - width;
            } else {
                return -1000 + width;
            }
        } else {
            return x - width / 2;
        }
    }

    /**
     * Cancels any autofocus in progress and resets the areas to the driver default. A refusal from
     * setParameters is ignored.
     */
    private void clearCameraFocus() {
        mCamera.cancelAutoFocus();
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setFocusAreas(null);
        parameters.setMeteringAreas(null);
        try {
            mCamera.setParameters(parameters);
        } catch (Exception ignored) {
        }
    }

    /**
     * Prefers auto focus, then fixed, then the first supported mode. Areas are set only when the
     * device reports it supports at least one, since otherwise setting them is not supported.
     */
    private void focus(float x, float y) {
        if (mCamera != null) {
            Rect focus = calculateTapArea(x, y, 1f);
            Rect metering = calculateTapArea(x, y, 1f);
            List<Camera.Area> focusArea = new ArrayList<>();
            focusArea.add(new Camera.Area(focus, 1000));
            List<Camera.Area> meteringArea = new ArrayList<>();
            meteringArea.add(new Camera.Area(metering, 1000));
            Camera.Parameters params = mCamera.getParameters();
            List<String> supportedFocusModes = params.getSupportedFocusModes();
            if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                mFocusMode = Camera.Parameters.FOCUS_MODE_AUTO;
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            } else if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_FIXED)) {
                mFocusMode = Camera.Parameters.FOCUS_MODE_FIXED;
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
            } else if (!supportedFocusModes.isEmpty()) {
                mFocusMode = supportedFocusModes.get(0);
                params.setFocusMode(mFocusMode);
            }
            if (params.getMaxNumFocusAreas() > 0) {
                params.setFocusAreas(focusArea);
            }
            if (params.getMaxNumMeteringAreas() > 0) {
                params.setMeteringAreas(meteringArea);
            }
            try {
                mCamera.setParameters(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true even when a camera is already open, without reopening it. Callers that change
     * id must call releaseCamera first, as switchCamera does.
     */
    private synchronized boolean safeCameraOpen(int id) {
        boolean qOpened = false;
        try {
            if (mCamera == null) {
                mCamera = Camera.open(id);
            }
            qOpened = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return qOpened;
    }

    /**
     * isStop is cleared 50 ms after the preview starts, which unblocks switchCamera. Face
     * detection starts at most once, until releaseCamera or setCameraPictureSize clears the flag.
     * Faces go to the overlay with a fixed 90° rotation. Any failure only shows a toast.
     */
    private synchronized void startPreview(SurfaceTexture surfaceTexture) {
        if (mCamera != null) {
            try {
                mCamera.setPreviewTexture(surfaceTexture);
                mCamera.startPreview();
                requestRender();
                isPreviewing = true;
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isStop = false;
                    }
                }, 50);
                int maxCount = mCamera.getParameters().getMaxNumDetectedFaces();
                if (!isFaceDetectionStarted && CameraPrefs.getInstance().isFaceDetection() && maxCount > 0) {
                    isFaceDetectionStarted = true;
                    mCamera.setFaceDetectionListener(new Camera.FaceDetectionListener() {
                        @Override
                        public void onFaceDetection(Camera.Face[] faces, Camera camera) {
                            mOverlayView.updateFace(faces, 90, isFrontCamera());
                        }
                    });
                    mCamera.startFaceDetection();
                }
            } catch (Exception e) {
                ToastUtils.show(mActivity, R.string.preview_error);
            }
        }
    }

    /**
     * Must run on the GL thread with the context current. It reads the whole surface as RGBA
     * starting from the bottom-left, one int per pixel.
     */
    private IntBuffer takeScreenshot(int width, int height) {
        IntBuffer buf = IntBuffer.allocate(width * height);
        GLES10.glReadPixels(0, 0, width, height, GLES10.GL_RGBA, GLES10.GL_UNSIGNED_BYTE, buf);
        return buf;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch goes to the gesture detector alone, so child views and the default touch
        // handling never see events.
        return gestureDetector.onTouchEvent(event);
    }

    public void enableShutterSound(boolean enable) {
        enableCaptureSound = enable;
        // The camera's own shutter sound can be switched only from API 17 on. The flag is also
        // kept so onTakePicture can pass a shutter callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mCamera.enableShutterSound(enable);
        }
    }

    @Override
    protected void filterChanged() {
        super.filterChanged();
        // The input filter renders to an offscreen framebuffer only when an effect filter follows
        // it; onDrawFrame then uses drawToTexture. Without one it draws straight to the screen and
        // the buffer is freed.
        mCameraInputFilter.onDisplaySizeChanged(mSurfaceWidth, mSurfaceHeight);
        if (mFilter != null) {
            mCameraInputFilter.initFrameBuffer(previewWidth, previewHeight);
        } else {
            mCameraInputFilter.destroyFrameBuffer();
        }
    }

    public int getMaxExposureCompensation() {
        return maxExposureCompensation;
    }

    public int getMinExposureCompensation() {
        return minExposureCompensation;
    }

    public int getParams() {
        // Returns 0 when no effect filter is active.
        return mFilter == null ? 0 : mFilter.getParams();
    }

    public CameraSize getPictureSize() {
        return cameraSize;
    }

    public ArrayList<Camera.Size> getPictureSizes() {
        return pictureSizes;
    }

    public void init() {
        mOverlayView = (CameraOverlayView) mActivity.findViewById(R.id.camera_overlay_view);
    }

    public void initCamera(int cameraId) {
        // A negative id falls back to camera 0. If opening fails, nothing else is set up and no
        // ready callback fires.
        mCameraID = cameraId < 0 ? 0 : cameraId;
        if (!safeCameraOpen(mCameraID)) {
            return;
        }
        synchronized (this) {
            if (mCamera != null) {
                Camera.Parameters params = mCamera.getParameters();
                List<String> focusModes = params.getSupportedFocusModes();
                // Continuous-picture focus is used when available; otherwise the driver default
                // stays until a tap picks a mode.
                if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }
                List<String> modes = params.getSupportedFlashModes();
                isFlashSupport = modes != null && modes.contains(Camera.Parameters.FLASH_MODE_ON);
                if (isFlashSupport) {
                    setFlashMode(params, CameraPrefs.getInstance().getFlashMode(mCameraID));
                }
                info = new Camera.CameraInfo();
                Camera.getCameraInfo(mCameraID, info);
                List<Camera.Size> list1 = params.getSupportedPictureSizes();
                PhotoUtils.sortSizesAscending(list1);
                pictureSizes = new ArrayList<>();
                Camera.Size idealSize = null, size4_3 = null, size16_9 = null, sizeRatio = null;
                // Sizes are sorted first, so a later match replaces an earlier one and each bucket
                // keeps the last matching size in that order. Sizes under 320 on either side are
                // skipped. The screen-ratio bucket is used only for tall screens: at 2160x1080 the
                // ratio is 2.0, so a 2.0 size within 0.08 qualifies.
                float ratio = App.screenHeight / (float) App.screenWidth;
                for (Camera.Size size : list1) {
                    if (size.width < 320 || size.height < 320) {
                        continue;
                    }
                    float sizeRatio1 = size.width / (float) size.height;
                    if (sizeRatio1 == 4f / 3) {
                        size4_3 = size;
                    } else if (sizeRatio1 == 1f) {
                        idealSize = size;
                    } else if (sizeRatio1 == 16f / 9) {
                        size16_9 = size;
                    } else if (ratio > 1.8f && Math.abs(sizeRatio1 - ratio) < 0.08) {
                        sizeRatio = size;
                    }
                }
                if (idealSize != null) {
                    pictureSizes.add(idealSize);
                }
                if (size4_3 != null) {
                    pictureSizes.add(size4_3);
                }
                if (size16_9 != null) {
                    pictureSizes.add(size16_9);
                }
                if (sizeRatio != null) {
                    pictureSizes.add(sizeRatio);
                }
                if (pictureSizes.size() == 0) {
                    pictureSizes.add(list1.get(0));
                }
                // A saved resolution wins. Otherwise the default is the screen ratio, then 16:9,
                // then 4:3, and last the first entry of pictureSizes.
                cameraSize = CameraPrefs.getInstance().getPreviewResolution(mCameraID);
                if (cameraSize == null) {
                    if (sizeRatio != null) {
                        cameraSize = new CameraSize(sizeRatio.width, sizeRatio.height);
                    } else if (size16_9 != null) {
                        cameraSize = new CameraSize(size16_9.width, size16_9.height);
                    } else if (size4_3 != null) {
                        cameraSize = new CameraSize(size4_3.width, size4_3.height);
                    } else {
                        cameraSize = new CameraSize(pictureSizes.get(0).width, pictureSizes.get(0).height);
                    }
                }
                params.setPictureSize(cameraSize.width, cameraSize.height);
                previewSize = null;
                List<Camera.Size> sizes = params.getSupportedPreviewSizes();
                PhotoUtils.sortSizesDescending(sizes);
                // The preview size is matched to the picture's aspect ratio so preview and photo
                // frame the same scene. If nothing matches, the largest supported size after the
                // descending sort is used.
                previewSize = PhotoUtils.getOptimalSize(sizes, cameraSize.width / (float) cameraSize.height);
                if (previewSize == null) {
                    previewSize = sizes.get(0);
                }
                params.setPreviewSize(previewSize.width, previewSize.height);
                // Quality setting 1 gives JPEG quality 90, 2 gives 65 and 3 gives 40.
                params.setJpegQuality(115 + -25 * CameraPrefs.getInstance().getPictureQuality());
                if (mCameraID == App.frontCameraId) {
                    // The front camera mirrors its image, so its orientation is counted the other
                    // way: 270 becomes 90, and 0 stays 0.
                    mCamera.setDisplayOrientation(info.orientation == 0 ? 0 : 360 - info.orientation);
                } else {
                    mCamera.setDisplayOrientation(info.orientation);
                }
                maxExposureCompensation = params.getMaxExposureCompensation();
                minExposureCompensation = params.getMinExposureCompensation();
                // Compensation starts at zero; the min and max bounds are kept for the exposure
                // bar.
                params.setExposureCompensation(0);
                enableShutterSound(CameraPrefs.getInstance().isCaptureSound());
                try {
                    mCamera.setParameters(params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Runs after the parameters are applied, since it uses previewSize and info set above. The
        // listener is notified on the UI thread because initCamera can run on the GL thread.
        startPreviewAtSize();
        if (cameraInitListener != null) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    updateGridEnable();
                    mOverlayView.cancelFocus();
                    cameraInitListener.onCameraReady();
                }
            });
        }
    }

    public boolean isFrontCamera() {
        return mCameraID == App.frontCameraId;
    }

    public boolean isPreviewing() {
        return isPreviewing;
    }

    public boolean isStop() {
        return isStop;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Nothing is drawn until onSurfaceCreated has made the SurfaceTexture.
        if (mSurfaceTexture == null) {
            return;
        }
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);
        // Latches the newest camera frame into the external texture. It must run on the GL thread
        // that owns the texture.
        mSurfaceTexture.updateTexImage();
        mSurfaceTexture.getTransformMatrix(mtx);
        mCameraInputFilter.setTextureTransformMatrix(mtx);
        if (mFilter == null) {
            mCameraInputFilter.onDrawFrame(mTextureId, mGLCubeBuffer, mGLTextureBuffer);
        } else {
            // With an effect filter, the camera frame is first drawn to the input filter's
            // framebuffer, and its texture then feeds the effect filter.
            int textureId = mCameraInputFilter.drawToTexture(mTextureId);
            mFilter.onDraw(textureId, mGLCubeBuffer, mGLTextureBuffer);
        }
        if (take) {
            take = false;
            final int width = mSurfaceWidth;
            final int height = mSurfaceHeight;
            final IntBuffer buf = takeScreenshot(width, height);
            if (takeShotListener != null) {
                // The pixels are read on the GL thread, but the listener is called on the UI
                // thread through post.
                post(new Runnable() {
                    @Override
                    public void run() {
                        takeShotListener.onShot(buf, width, height);
                    }
                });
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Only a real size change, or a surface that is not yet previewing, reopens the camera.
        if (mSurfaceWidth == width && mSurfaceHeight == height && isPreviewing) {
            return;
        }
        GLES20.glViewport(0, 0, width, height);
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        // filterChanged must follow initCamera because it uses the previewWidth and previewHeight
        // set there.
        initCamera(CameraPrefs.getInstance().isFront() ? App.frontCameraId : App.backCameraId);
        filterChanged();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glDisable(GL10.GL_DITHER);
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glEnable(GL10.GL_CULL_FACE);
        GLES20.glEnable(GL10.GL_DEPTH_TEST);
        if (mCameraInputFilter == null) {
            mCameraInputFilter = new CameraInputFilter();
        }
        mCameraInputFilter.init();
        // A texture id of -1 means none exists yet, so the texture and its SurfaceTexture are made
        // once and kept when the surface is created again. Each new camera frame asks for a
        // render.
        if (mTextureId == -1) {
            mTextureId = RawResourceLoader.createTexture();
            if (mTextureId != -1) {
                mSurfaceTexture = new SurfaceTexture(mTextureId);
                mSurfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                    @Override
                    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                        requestRender();
                    }
                });
            }
        }
    }

    public synchronized void onTakePicture() {
        if (mCamera != null) {
            // The shutter callback is passed only when the capture sound is on; no raw callback is
            // requested, so only the JPEG reaches mPictureCallback.
            mCamera.takePicture(enableCaptureSound ? shutterCallback : null, null, mPictureCallback);
        }
    }

    /**
     * Face detection stops before the preview stops, and the camera is then released. Clearing
     * mCamera lets safeCameraOpen open a camera again.
     */
    public synchronized void releaseCamera() {
        isPreviewing = false;
        if (mCamera != null) {
            if (isFaceDetectionStarted) {
                isFaceDetectionStarted = false;
                mCamera.stopFaceDetection();
            }
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public void setCameraInitListener(CameraInitListener cameraInitListener) {
        this.cameraInitListener = cameraInitListener;
    }

    public synchronized void setCameraPictureSize(Camera.Size size) {
        removeCallbacks(snapRunnable);
        isPreviewing = false;
        if (mCamera != null) {
            cameraSize = new CameraSize(size.width, size.height);
            // Saved as "widthxheight", for example "4000x3000", per camera id; initCamera reads it
            // back on the next open.
            String create = "" + size.width + "x" + size.height;
            CameraPrefs.getInstance().setPreviewResolution(mCameraID, create);
            Camera.Parameters params = mCamera.getParameters();
            params.setPictureSize(size.width, size.height);
            previewSize = null;
            List<Camera.Size> sizes = params.getSupportedPreviewSizes();
            PhotoUtils.sortSizesDescending(sizes);
            previewSize = PhotoUtils.getOptimalSize(sizes, cameraSize.width / (float) cameraSize.height);
            if (previewSize == null) {
                previewSize = sizes.get(0);
            }
            params.setPreviewSize(previewSize.width, previewSize.height);
            // Blocks switchCamera until the restarted preview clears the flag. The preview and
            // face detection are stopped before the new sizes are applied.
            isStop = true;
            if (isFaceDetectionStarted) {
                isFaceDetectionStarted = false;
                mCamera.stopFaceDetection();
            }
            mCamera.stopPreview();
            mCamera.setParameters(params);
            startPreviewAtSize();
        }
    }

    /**
     * Starts the preview at previewSize. previewWidth and previewHeight are in display terms: a
     * sensor at 90 or 270 turns a 1920x1080 preview into 1080 wide by 1920 high.
     */
    private void startPreviewAtSize() {
        // Relies on info and previewSize having been set by initCamera.
        if (info.orientation == 90 || info.orientation == 270) {
            previewWidth = previewSize.height;
            previewHeight = previewSize.width;
        } else {
            previewWidth = previewSize.width;
            previewHeight = previewSize.height;
        }
        mCameraInputFilter.onInputSizeChanged(previewWidth, previewHeight);
        adjustSize();
        startPreview(mSurfaceTexture);
    }

    public synchronized void setExposure(int exposure) {
        if (null != mCamera) {
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setExposureCompensation(exposure);
            mCamera.setParameters(parameters);
        }
    }

    public void setFlashMode(final int flashMode) {
        if (mCamera != null && isFlashSupport) {
            final Camera.Parameters parameters = mCamera.getParameters();
            // When the torch is on, it is switched off first, and the requested mode is applied in
            // a second setParameters call 50 ms later instead of directly.
            if (Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode())) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                try {
                    mCamera.setParameters(parameters);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setFlashMode(parameters, flashMode);
                        try {
                            mCamera.setParameters(parameters);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 50);
            } else {
                setFlashMode(parameters, flashMode);
                try {
                    mCamera.setParameters(parameters);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Maps the stored code to a mode: 0 auto, 1 on, 2 off, 3 torch. Any other code leaves the
     * parameters unchanged.
     */
    public void setFlashMode(Camera.Parameters parameters, int flashMode) {
        String flashModes = "";
        switch (flashMode) {
            case 0:
                flashModes = Camera.Parameters.FLASH_MODE_AUTO;
                break;
            case 1:
                flashModes = Camera.Parameters.FLASH_MODE_ON;
                break;
            case 2:
                flashModes = Camera.Parameters.FLASH_MODE_OFF;
                break;
            case 3:
                flashModes = Camera.Parameters.FLASH_MODE_TORCH;
                break;
            default:
                return;
        }
        parameters.setFlashMode(flashModes);
    }

    public void setLayoutParam(ViewGroup.LayoutParams params) {
        setLayoutParams(params);
        mOverlayView.setLayoutParams(params);
    }

    public void setOnPictureTaken(PictureTakenListener onPictureTaken) {
        this.onPictureTaken = onPictureTaken;
        // The front-camera flag is cached here and read later by the capture tasks.
        isFrontCamera = isFrontCamera();
    }

    public synchronized void setPictureParameters(int rotation) {
        if (null != mCamera) {
            Camera.Parameters params = mCamera.getParameters();
            Location location = LocationHelper.getInstance().getLocation(getContext());
            // Old GPS tags are cleared and the time is set to now, in seconds. Coordinates are
            // written only when latitude or longitude is nonzero. In that case the fix's own time
            // replaces the current time when it is known, and a missing altitude is written as 0.
            if (location != null) {
                params.removeGpsData();
                params.setGpsTimestamp(System.currentTimeMillis() / 1000);
                double lat = location.getLatitude();
                double lon = location.getLongitude();
                boolean hasLatLon = (lat != 0.0d) || (lon != 0.0d);
                if (hasLatLon) {
                    params.setGpsLatitude(lat);
                    params.setGpsLongitude(lon);
                    params.setGpsProcessingMethod(location.getProvider().toUpperCase());
                    if (location.hasAltitude()) {
                        params.setGpsAltitude(location.getAltitude());
                    } else {
                        params.setGpsAltitude(0);
                    }
                    if (location.getTime() != 0) {
                        params.setGpsTimestamp(location.getTime() / 1000);
                    }
                }
            }
            // JPEG rotation depends on the device rotation. Front: sensor 270 and rotation 90 give
            // (270-90+360)%360 = 180. Back: sensor 90 and rotation 90 give 180.
            if (isFrontCamera()) {
                displayOrientation = (info.orientation - rotation + 360) % 360;
            } else {
                displayOrientation = (info.orientation + rotation) % 360;
            }
            params.setRotation(displayOrientation);
            mCamera.setParameters(params);
        }
    }

    public boolean supportFlash() {
        return isFlashSupport;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        isPreviewing = false;
        super.surfaceDestroyed(surfaceHolder);
        releaseCamera();
    }

    public void switchCamera() {
        // Ignored while a restart is still running, so fast repeated swipes cannot reopen the
        // camera mid-switch.
        if (isStop()) {
            return;
        }
        removeCallbacks(snapRunnable);
        if (mCamera != null) {
            isStop = true;
            // Toggles between the back and front ids; any other current id moves to the back
            // camera. The camera is released before the new id is opened, because safeCameraOpen
            // will not replace an open camera.
            if (mCameraID == App.backCameraId) {
                mCameraID = App.frontCameraId;
            } else {
                mCameraID = App.backCameraId;
            }
            releaseCamera();
            initCamera(mCameraID);
        }
        // The preference is written even when no camera is open, so it records the current id's
        // facing.
        CameraPrefs.getInstance().setFront(isFrontCamera());
    }

    public void takeShot(TakeShotListener listener) {
        // Only arms the capture; onDrawFrame reads the next rendered frame and clears the flag.
        take = true;
        takeShotListener = listener;
    }

    public void updateGridEnable() {
        mOverlayView.updateGridEnable();
        mOverlayView.invalidate();
    }

    public interface CameraInitListener {
        void onCameraReady();
    }

    public interface PictureTakenListener {
        void onPictureReady();
    }

    public interface TakeShotListener {
        void onShot(IntBuffer buffer, int width, int height);
    }
}
