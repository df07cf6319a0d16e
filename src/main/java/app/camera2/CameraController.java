/*
 * Runs one shared Android camera2 session: it reads each camera's limits into a
 * CameraCapabilities, opens the back ("0") or front ("1") camera, and keeps a repeating preview
 * request on a SurfaceTexture. The JPEG ImageReader is added for stills, or a MediaRecorder
 * surface replaces it for video. A single previewBuilder holds zoom, exposure, flash, focus and
 * white balance, and every setter edits it and then rebuilds the repeating request. Device,
 * session and capture callbacks all arrive on one HandlerThread. Frames, faces, focus and flash
 * changes go to the CameraEventListener, and preview start goes to the CameraCallback. Calls must
 * follow the order init, then openCamera (or startPreview), then the setters, pictures or
 * recording, and finally closeCamera.
 */
package app.camera2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.Face;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.CamcorderProfile;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Range;
import android.util.Size;
import android.util.SizeF;
import android.view.Surface;

import app.camera.CameraPreferences;
import app.camera.FileNameFormatter;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app-wide Camera2 camera: opens the device chosen in {@link CameraPreferences}, runs its preview
 * into the view's SurfaceTexture, takes JPEG pictures and records video, and applies the zoom, focus,
 * exposure, flash and white-balance settings the modules change. Results go to the module's
 * {@link CameraEventListener}. Camera ids are "0" (back) and "1" (front).
 */
public class CameraController {

    /** ISO labels offered by the manual controls (each parses as an int). */
    public static final String[] ISO_VALUES = {"50", "100", "200", "400", "800", "1600", "3200", "6400"};
    /** Shutter times in seconds, written as rationals for PhotoUtils.parseRational. */
    public static final String[] SHUTTER_TIMES = {"1/8000", "1/4000", "1/2000", "1/1000", "1/500", "1/250", "1/125", "1/60", "1/30", "1/15", "1/8", "1/4", "1/2", "1"};
    /**
     * Longer exposure times than the shutter list, from 1/30 s up to 8 s, in the same rational
     * string form.
     */
    public static final String[] EXPOSURE_TIME_VALUES = {"1/30", "1/15", "1/8", "1/4", "1/2", "1", "2", "4", "8"};

    /**
     * Created lazily by getInstance and shared app-wide, so every module sees the same device,
     * session and settings.
     */
    private static CameraController instance;

    private Context context;
    private CameraManager manager;
    /**
     * Filled once by readCharacteristics and then only read, apart from the available and enabled
     * flags set in init.
     */
    private final CameraCapabilities capabilities = new CameraCapabilities();
    /**
     * Created on the first openCamera and never replaced; all device, session, ImageReader and
     * capture callbacks run on its looper through handler.
     */
    private HandlerThread thread;
    private Handler handler;
    private CameraDevice device;
    private CameraCaptureSession session;
    /**
     * The live preview request that every setting writes into. It is rebuilt by createSession, and
     * repeat() sends its current state again, so a change only reaches the camera once repeat
     * runs.
     */
    private CaptureRequest.Builder previewBuilder;
    /**
     * Holds the JPEG output only while no recording runs. It is closed and remade on each
     * non-recording createSession.
     */
    private ImageReader imageReader;
    private SurfaceTexture surfaceTexture;
    private Surface previewSurface;
    private CameraCallback callback;
    private CameraEventListener eventListener;
    private MediaRecorder mediaRecorder;
    /**
     * Kept after a recording stops, so createOutputPath can still return the last file.
     */
    private String recordPath;

    /**
     * Logical id: "0" means the first back lens and "1" the first front lens that
     * readCharacteristics found, not the system id, which is stored in the capability's realId.
     */
    private String cameraId = "0";
    /**
     * A pictureWidth of 0 means no size was asked for, so createSession uses the largest JPEG size
     * instead.
     */
    private int previewWidth = 1440, previewHeight = 1080, pictureWidth, pictureHeight;
    private float zoom = 1f;
    private int exposureCompensation;
    /**
     * One of the FLASH_VALUE_* strings. Any other value falls into the default branch of
     * applySettings, which means no flash.
     */
    private String flashMode = "FLASH_VALUE_OFF";
    /**
     * While true, previewCallback reports autofocus results to the listener. focusAt sets it and
     * resetFocus clears it.
     */
    private boolean focusLocked;
    /**
     * Stops a second takePicture until the JPEG arrives in onJpeg, the capture fails, or
     * cancelCapture clears it.
     */
    private boolean takingPicture;
    private boolean switching;
    /**
     * Set by beginSizeUpdate and cleared when a session configures, fails, or throws while being
     * created.
     */
    private boolean sizeUpdating;
    private boolean soundEnabled = true;
    private int orientation;
    private int rollAngle;
    private long lastOpenTime;

    /**
     * Synchronized, so two threads calling it first build and init only one instance.
     */
    public static synchronized CameraController getInstance() {
        if (instance == null) {
            instance = new CameraController();
            // The camera-pro App read the cameras at start; in this app the first use does it.
            instance.init(com.lb.library.ActivityMonitor.getInstance().getApplication());
        }
        return instance;
    }

    /**
     * Reads every camera's characteristics once into the capabilities; true when a camera exists.
     */
    public boolean init(Context ctx) {
        // A second call reads nothing again and returns the stored flag. This also holds after a
        // failed first read, because manager is already set by then.
        if (manager != null) return capabilities.available;
        context = ctx.getApplicationContext();
        manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String id : manager.getCameraIdList()) {
                readCharacteristics(id, manager.getCameraCharacteristics(id));
            }
        } catch (Exception e) {
            // A failure on any camera leaves available and canSwitchCamera untouched and skips the
            // default size setup below.
            return false;
        }
        // A side counts as present once readCharacteristics has stored its JPEG sizes, even when
        // that array is empty.
        capabilities.available = capabilities.enabled = capabilities.supportedSizesBack != null || capabilities.supportedSizesFront != null;
        capabilities.canSwitchCamera = capabilities.supportedSizesBack != null && capabilities.supportedSizesFront != null;
        cameraId = CameraPreferences.getInstance().getCameraId();
        // A first start has no stored photo or video size yet: each camera gets the size that a
        // settings reset would pick.
        for (String id : new String[]{"0", "1"}) {
            // Stored sizes are never overwritten here. Only a side that has photo and preview
            // sizes and no saved photo size gets the 4:3 pick from CameraUtils.findBestSize.
            if (capabilities.getPhotoSizes(id) != null && capabilities.getPhotoSizes(id).length > 0
                    && !capabilities.getPreviewSizes(id).isEmpty() && CameraPreferences.getInstance().getPhotoSize(id, false) == null) {
                Size best = CameraUtils.findBestSize(capabilities.getPreviewSizes(id), 1.3333334f, capabilities.getPhotoSizes(id));
                CameraPreferences.getInstance().savePhotoSize(best.getWidth(), best.getHeight(), id, false);
            }
            // Likewise the video size: the first picture size, or the second when the first is taller than 720.
            List<Size> pictures = capabilities.getPictureSizes(id);
            if (pictures != null && !pictures.isEmpty() && CameraPreferences.getInstance().getVideoSize(id) == null) {
                // Example: with a first picture size of 4000x3000 and a second of 1920x1080, 3000
                // > 720 picks 1920x1080. With only one size, that one is used whatever its height.
                Size video = pictures.get(0).getHeight() > 720 && pictures.size() > 1 ? pictures.get(1) : pictures.get(0);
                CameraPreferences.getInstance().setVideoSize(video.getWidth(), video.getHeight(), id);
            }
        }
        return capabilities.available;
    }

    /**
     * Keeps only the first back lens and the first front lens in id-list order. Later lenses on
     * the same side return at the check below, and external lenses are ignored. Each value is
     * stored in the back or front fields of capabilities, with defaults where a key is missing.
     */
    private void readCharacteristics(String id, CameraCharacteristics c) {
        Integer facing = c.get(CameraCharacteristics.LENS_FACING);
        if (facing == null || facing == CameraCharacteristics.LENS_FACING_EXTERNAL) return;
        boolean back = facing == CameraCharacteristics.LENS_FACING_BACK;
        if (back ? capabilities.supportedSizesBack != null : capabilities.supportedSizesFront != null) return;
        CameraCapabilities.Camera cam = capabilities.camera(back ? "0" : "1");
        cam.realId = id;
        StreamConfigurationMap map = c.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        // A missing stream map yields empty arrays, so the side still counts as present but has no
        // sizes.
        Size[] jpeg = map == null ? new Size[0] : map.getOutputSizes(ImageFormat.JPEG);
        Size[] preview = map == null ? new Size[0] : map.getOutputSizes(SurfaceTexture.class);
        ArrayList<Size> previewList = new ArrayList<>(Arrays.asList(preview));
        List<Size> video = new ArrayList<>();
        if (map != null) video.addAll(Arrays.asList(map.getOutputSizes(MediaRecorder.class)));
        Boolean flash = c.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        Float maxZoom = c.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        Range<Integer> ev = c.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
        Range<Long> time = c.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE);
        Integer maxFaces = c.get(CameraCharacteristics.STATISTICS_INFO_MAX_FACE_COUNT);
        float[] focal = c.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
        Integer sensorOrientation = c.get(CameraCharacteristics.SENSOR_ORIENTATION);
        Range<Integer>[] fps = c.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
        // The resolution popup reads these four as the preview ratios offered: 1:1, 4:3, 16:9 and wider than 1.8.
        int[] stab = c.get(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES);
        int[] caps = c.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
        // Exact float equality: 1440x1080 gives 1.3333334f, which equals 4f/3, and 1920x1080
        // equals 16f/9, while any size whose quotient rounds differently does not match.
        boolean hdr = Arrays.stream(preview).anyMatch(s -> s.getWidth() == s.getHeight());
        boolean night = Arrays.stream(preview).anyMatch(s -> (float) s.getWidth() / s.getHeight() == 4f / 3);
        boolean pano = Arrays.stream(preview).anyMatch(s -> (float) s.getWidth() / s.getHeight() == 16f / 9);
        boolean bokeh = Arrays.stream(preview).anyMatch(s -> (float) s.getWidth() / s.getHeight() > 1.8f);
        boolean raw = contains(caps, CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_RAW);
        boolean stabilization = contains(stab, CameraMetadata.CONTROL_VIDEO_STABILIZATION_MODE_ON);
        // Flattened as lower, upper pairs: ranges [15,30] and [30,30] become {15, 30, 30, 30}.
        int[] fpsFlat = new int[fps == null ? 0 : fps.length * 2];
        for (int i = 0; fps != null && i < fps.length; i++) {
            fpsFlat[2 * i] = fps[i].getLower();
            fpsFlat[2 * i + 1] = fps[i].getUpper();
        }
        cam.isoRange = c.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);
        cam.awbModes = c.get(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES);
        Float minFocus = c.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
        cam.minFocusDistance = minFocus == null ? 0f : minFocus;
        cam.yuvSizes = map == null ? new Size[0] : map.getOutputSizes(ImageFormat.YUV_420_888);
        cam.activeArray = c.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        // The step is a Rational and is read as a float. For example 1/3 gives 0.33333334, and a
        // missing key gives 1.
        cam.evStep = c.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP) == null ? 1f : c.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP).floatValue();
        if (back) {
            capabilities.supportedSizesBack = jpeg;
            capabilities.photoSizesBack = jpeg;
            capabilities.previewSizesBack = previewList;
            // previewSizes and focalLengths and sensorSize are written only from the back lens, so
            // getFieldOfView uses the back sensor even for the front camera.
            capabilities.previewSizes = preview;
            capabilities.pictureSizesBack = Arrays.asList(jpeg);
            capabilities.videoSizesBack = video;
            capabilities.flashBack = flash != null && flash;
            capabilities.maxZoomBack = maxZoom == null ? 1f : maxZoom;
            capabilities.zoomSupportedBack = capabilities.maxZoomBack > 1f;
            capabilities.exposureRangeBack = ev;
            capabilities.exposureTimeRangeBack = time;
            capabilities.maxFacesBack = maxFaces == null ? 0 : maxFaces;
            capabilities.faceDetectBack = capabilities.maxFacesBack > 0;
            capabilities.focalLengthBack = focal == null || focal.length == 0 ? 0f : focal[0];
            capabilities.focalLengths = focal;
            capabilities.sensorSize = c.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
            // A missing sensor orientation defaults to 90 on the back side and 270 on the front
            // side.
            capabilities.orientationBack = sensorOrientation == null ? 90 : sensorOrientation;
            capabilities.fpsRangesBack = fpsFlat;
            // Takes the last advertised range as the preview fps range, or null when none exist.
            capabilities.previewFpsRangeBack = fps == null || fps.length == 0 ? null : fps[fps.length - 1];
            capabilities.hdrBack = hdr;
            capabilities.nightBack = night;
            capabilities.panoramaBack = pano;
            capabilities.bokehBack = bokeh;
            capabilities.rawCaptureBack = raw;
            capabilities.stabilizationBack = stabilization;
        } else {
            capabilities.supportedSizesFront = jpeg;
            capabilities.photoSizesFront = jpeg;
            capabilities.previewSizesFront = previewList;
            capabilities.pictureSizesFront = Arrays.asList(jpeg);
            capabilities.videoSizesFront = video;
            capabilities.flashFront = flash != null && flash;
            capabilities.maxZoomFront = maxZoom == null ? 1f : maxZoom;
            capabilities.zoomSupportedFront = capabilities.maxZoomFront > 1f;
            capabilities.exposureRangeFront = ev;
            capabilities.exposureTimeRangeFront = time;
            capabilities.maxFacesFront = maxFaces == null ? 0 : maxFaces;
            capabilities.faceDetectFront = capabilities.maxFacesFront > 0;
            capabilities.focalLengthFront = focal == null || focal.length == 0 ? 0f : focal[0];
            capabilities.orientationFront = sensorOrientation == null ? 270 : sensorOrientation;
            capabilities.fpsRangesFront = fpsFlat;
            capabilities.previewFpsRangeFront = fps == null || fps.length == 0 ? null : fps[fps.length - 1];
            capabilities.hdrFront = hdr;
            capabilities.nightFront = night;
            capabilities.panoramaFront = pano;
            capabilities.bokehFront = bokeh;
            capabilities.rawCaptureFront = raw;
            capabilities.stabilizationFront = stabilization;
        }
    }

    /**
     * A null array counts as not containing the value.
     */
    private static boolean contains(int[] values, int value) {
        if (values == null) return false;
        for (int v : values) if (v == value) return true;
        return false;
    }

    // ---- capabilities and ids ----

    public CameraCapabilities getCapabilities() {
        return capabilities;
    }

    public String getCameraId() {
        return cameraId;
    }

    /** The camera a switch goes to. */
    public String getNextCameraId() {
        // Any id other than "0" switches to "0", so the toggle always ends on one of the two
        // logical ids.
        return "0".equals(cameraId) ? "1" : "0";
    }

    public void setCameraId(String id) {
        cameraId = id;
        CameraPreferences.getInstance().setCameraId(id);
    }

    public boolean isFrontCamera() {
        // Every id except "0" counts as front, matching getNextCameraId.
        return !"0".equals(cameraId);
    }

    public boolean hasFlash() {
        return capabilities.isFlashSupported(cameraId);
    }

    /** Front cameras take "flash" from the screen, so every mode is offered there too. */
    public boolean isFlashSupportedMode() {
        // On the front camera this returns true even without a flash unit. applySettings then
        // keeps plain AE ON for the auto and on modes there.
        return hasFlash() || isFrontCamera();
    }

    public int getSensorOrientation() {
        return capabilities.getOrientation(cameraId);
    }

    public Rect getActiveArraySize() {
        // Null when that logical id has no lens or the key was missing. applySettings and focusAt
        // then skip crop and metering.
        return capabilities.camera(cameraId).activeArray;
    }

    public Size getPreviewSize() {
        return new Size(previewWidth, previewHeight);
    }

    /** Horizontal and vertical field of view of the open camera, in radians. */
    public PointF getFieldOfView() {
        // Falls back to 60° by 45° when the sensor size or focal length is unknown. Example: a 6.4
        // mm wide sensor with a 4.8 mm lens gives 2·atan(6.4/9.6) ≈ 1.18 rad across.
        SizeF sensor = capabilities.getSensorSize();
        float focal = capabilities.getFocalLength(cameraId);
        if (sensor == null || focal <= 0) return new PointF((float) Math.toRadians(60), (float) Math.toRadians(45));
        return new PointF((float) (2 * Math.atan(sensor.getWidth() / (2 * focal))),
                (float) (2 * Math.atan(sensor.getHeight() / (2 * focal))));
    }

    public long getLastOpenTime() {
        return lastOpenTime;
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    // ---- orientation ----

    public void updateOrientation(int uiOrientation, int deviceOrientation) {
        // Only orientation feeds getPictureRotation. rollAngle is stored here for getRollAngle
        // alone.
        orientation = uiOrientation;
        rollAngle = deviceOrientation;
    }

    public int getRollAngle() {
        return rollAngle;
    }

    public int getOrientation() {
        return orientation;
    }

    /** Degrees a picture must turn to stand upright: sensor orientation plus the device turn. */
    public int getPictureRotation() {
        int sensor = getSensorOrientation();
        // The front camera subtracts the turn because it is mirrored. Back sensor 90 with
        // orientation 90 gives 180. Front sensor 270 with orientation 90 gives (270 − 90 + 360) %
        // 360 = 180. The +360 keeps the value from going negative.
        return isFrontCamera() ? (sensor - orientation + 360) % 360 : (sensor + orientation) % 360;
    }

    // ---- open, preview, close ----

    public void setEventListener(CameraEventListener listener) {
        eventListener = listener;
    }

    /** Opens the chosen camera and starts its preview into the texture (the panorama passes null and starts it later). */
    @SuppressLint("MissingPermission")
    public void openCamera(SurfaceTexture texture, CameraCallback cameraCallback) {
        // Does nothing until init has created the manager.
        if (manager == null) return;
        callback = cameraCallback;
        // A null texture keeps the previous one, so switchCamera and reopens reuse the current
        // view.
        if (texture != null) surfaceTexture = texture;
        if (thread == null) {
            thread = new HandlerThread("camera2");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        // The current session and device are closed first, so at most one device is ever open.
        closeDevice();
        String realId = capabilities.camera(cameraId).realId;
        // No lens was found for this side, so nothing opens and switching stays false.
        if (realId == null) return;
        // Stays true until the device callback or a thrown exception clears it. isBusy reports it
        // so the UI can hold off during a switch.
        switching = true;
        lastOpenTime = System.currentTimeMillis();
        try {
            manager.openCamera(realId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {
                    device = camera;
                    switching = false;
                    // Without a texture, as in the panorama case, the session waits for
                    // startPreview to supply one.
                    if (surfaceTexture != null) createSession(null);
                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                    // The dead device is closed here, but session is not cleared, so isPreviewing
                    // may stay true until stopPreview runs.
                    camera.close();
                    device = null;
                    switching = false;
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    camera.close();
                    device = null;
                    switching = false;
                }
            }, handler);
        } catch (Exception e) {
            switching = false;
        }
    }

    /** Opens the other camera with its saved flash mode; zoom and exposure start over. */
    public void switchCamera() {
        // The id changes first so that the saved flash state is read for the camera being opened.
        setCameraId(getNextCameraId());
        zoom = 1f;
        exposureCompensation = 0;
        flashMode = CameraPreferences.getInstance().getFlashState(cameraId);
        openCamera(surfaceTexture, callback);
    }

    /**
     * A null recorderSurface builds a still-photo session with preview, JPEG reader and
     * TEMPLATE_PREVIEW. A recorder surface builds a video session with preview, recorder and
     * TEMPLATE_RECORD, and has no JPEG reader, so takePicture cannot run while recording.
     */
    private void createSession(final Surface recorderSurface) {
        if (device == null || surfaceTexture == null) return;
        try {
            if (session != null) {
                session.close();
                session = null;
            }
            // The buffer size must be set before the Surface is made so the camera picks a stream
            // of exactly previewWidth × previewHeight.
            surfaceTexture.setDefaultBufferSize(previewWidth, previewHeight);
            previewSurface = new Surface(surfaceTexture);
            List<Surface> outputs = new ArrayList<>();
            outputs.add(previewSurface);
            previewBuilder = device.createCaptureRequest(recorderSurface == null ? CameraDevice.TEMPLATE_PREVIEW : CameraDevice.TEMPLATE_RECORD);
            previewBuilder.addTarget(previewSurface);
            if (recorderSurface != null) {
                outputs.add(recorderSurface);
                previewBuilder.addTarget(recorderSurface);
            } else {
                if (imageReader != null) imageReader.close();
                Size picture = pictureWidth > 0 ? new Size(pictureWidth, pictureHeight) : largest(capabilities.getPhotoSizes(cameraId));
                // Up to two JPEGs can wait in the reader. onJpeg takes the latest and closes it,
                // freeing the slot.
                imageReader = ImageReader.newInstance(picture.getWidth(), picture.getHeight(), ImageFormat.JPEG, 2);
                imageReader.setOnImageAvailableListener(this::onJpeg, handler);
                outputs.add(imageReader.getSurface());
            }
            device.createCaptureSession(outputs, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession s) {
                    session = s;
                    sizeUpdating = false;
                    // Settings are reapplied to the fresh builder here, because
                    // createCaptureRequest starts from the template and drops earlier zoom, flash
                    // and exposure.
                    applySettings(previewBuilder);
                    repeat();
                    // The recorder starts only once the camera is feeding its surface, so the
                    // video does not open on missing frames.
                    if (recorderSurface != null && mediaRecorder != null) mediaRecorder.start();
                    // setFocusMode is only called for photo sessions. A video session keeps the
                    // record template's focus mode.
                    if (callback != null && recorderSurface == null) callback.setFocusMode(cameraId);
                    if (callback != null) callback.onPreviewStarted();
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession s) {
                    sizeUpdating = false;
                }
            }, handler);
        } catch (Exception ignored) {
            sizeUpdating = false;
        }
    }

    /**
     * Returns the size with the largest area, using a long product so big sensors do not overflow
     * int. An empty or null array gives 1920x1080. Example: 4000x3000 (12,000,000) beats 4032x2268
     * (9,144,576).
     */
    private static Size largest(Size[] sizes) {
        Size best = new Size(1920, 1080);
        long area = 0;
        for (int i = 0; sizes != null && i < sizes.length; i++) {
            long a = (long) sizes[i].getWidth() * sizes[i].getHeight();
            if (a > area) {
                area = a;
                best = sizes[i];
            }
        }
        return best;
    }

    private final CameraCaptureSession.CaptureCallback previewCallback = new CameraCaptureSession.CaptureCallback() {
        // The previous frame's autofocus state, kept so each state change is reported once and not
        // on every frame.
        private Integer lastAfState;

        @Override
        public void onCaptureCompleted(CameraCaptureSession s, CaptureRequest request, TotalCaptureResult result) {
            CameraEventListener listener = eventListener;
            if (listener == null) return;
            Face[] faces = result.get(CaptureResult.STATISTICS_FACES);
            // Faces are passed on every frame that carries them, whether or not focus is locked.
            if (faces != null) listener.onFacesDetected(faces);
            Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
            if (afState != null && !afState.equals(lastAfState) && focusLocked) {
                // Only the two locked states end a tap-to-focus scan. Scanning and inactive states
                // are recorded as lastAfState but not reported.
                boolean done = afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED || afState == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED;
                if (done) {
                    MeteringRectangle[] regions = request.get(CaptureRequest.CONTROL_AF_REGIONS);
                    // The tapped region is read back from the request that produced this frame, so
                    // the listener gets the rectangle it was given.
                    Rect rect = regions == null || regions.length == 0 ? null : regions[0].getRect();
                    listener.onFocusChanged(afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED, rect, afState);
                    listener.onFlashStateChanged(!"FLASH_VALUE_OFF".equals(flashMode));
                }
            }
            lastAfState = afState;
        }
    };

    /**
     * Resends the builder's current state. Exceptions such as a closed session are swallowed, so a
     * setter on a dead session simply has no effect.
     */
    private void repeat() {
        if (session == null || previewBuilder == null) return;
        try {
            session.setRepeatingRequest(previewBuilder.build(), previewCallback, handler);
        } catch (Exception ignored) {
        }
    }

    /** Puts zoom, exposure, flash and face detection on a request. */
    private void applySettings(CaptureRequest.Builder builder) {
        // The crop is centred on the active array. Example: a 4000x3000 array at zoom 2 gives w
        // 2000 and h 1500 at offset (1000, 750), so the crop is Rect(1000, 750, 3000, 2250). At
        // zoom 1 or less the whole array is used.
        Rect active = getActiveArraySize();
        if (active != null && zoom > 1f) {
            int w = (int) (active.width() / zoom), h = (int) (active.height() / zoom);
            int x = (active.width() - w) / 2, y = (active.height() - h) / 2;
            builder.set(CaptureRequest.SCALER_CROP_REGION, new Rect(x, y, x + w, y + h));
        } else if (active != null) {
            builder.set(CaptureRequest.SCALER_CROP_REGION, new Rect(0, 0, active.width(), active.height()));
        }
        builder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, exposureCompensation);
        // When manual exposure has set the AE mode to OFF, flash handling is skipped entirely, so
        // manual ISO and shutter values are not overwritten.
        if (builder.get(CaptureRequest.CONTROL_AE_MODE) == null || builder.get(CaptureRequest.CONTROL_AE_MODE) != CaptureRequest.CONTROL_AE_MODE_OFF) {
            switch (flashMode) {
                case "FLASH_VALUE_AUTO":
                    // Without a flash unit, auto and on fall back to plain AE ON. FLASH_MODE stays
                    // OFF because in these AE modes the camera fires the flash itself.
                    builder.set(CaptureRequest.CONTROL_AE_MODE, hasFlash() ? CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH : CaptureRequest.CONTROL_AE_MODE_ON);
                    builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                    break;
                case "FLASH_VALUE_ON":
                    builder.set(CaptureRequest.CONTROL_AE_MODE, hasFlash() ? CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH : CaptureRequest.CONTROL_AE_MODE_ON);
                    builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                    break;
                case "FLASH_VALUE_TORCH":
                    builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                    // Torch needs AE ON with FLASH_MODE_TORCH. A camera with no flash gets
                    // FLASH_MODE_OFF instead.
                    builder.set(CaptureRequest.FLASH_MODE, hasFlash() ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
                    break;
                default:
                    builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                    builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
            }
        }
        if (capabilities.isFaceDetectionSupported(cameraId)) {
            builder.set(CaptureRequest.STATISTICS_FACE_DETECT_MODE, CaptureRequest.STATISTICS_FACE_DETECT_MODE_SIMPLE);
        }
    }

    /** Changes one setting on the running preview. */
    private void update() {
        // Does nothing before the first session has built previewBuilder.
        if (previewBuilder == null) return;
        applySettings(previewBuilder);
        repeat();
    }

    public void startPreview(SurfaceTexture texture, int width, int height) {
        surfaceTexture = texture;
        previewWidth = width;
        previewHeight = height;
        // Rebuilds the session at the new size. If the device is not open yet, createSession
        // returns and onOpened builds the session later with these values.
        createSession(null);
    }

    /** Sets the preview (and, when given, picture) size and starts the preview again with it. */
    public void startPreview(int width, int height, int pictureW, int pictureH) {
        previewWidth = width;
        previewHeight = height;
        // A zero or negative picture size keeps the previous one, or keeps the largest JPEG if
        // none was set.
        if (pictureW > 0 && pictureH > 0) {
            pictureWidth = pictureW;
            pictureHeight = pictureH;
        }
        createSession(null);
    }

    /** True while the preview still runs at a size other than the one last asked for. */
    public boolean needsSizeUpdate() {
        // Returns true whenever a session exists and no size update has begun. beginSizeUpdate
        // makes it false until the next session is configured.
        return session != null && !sizeUpdating;
    }

    public void beginSizeUpdate() {
        sizeUpdating = true;
    }

    public void refreshPreview() {
        // Only the fields change. The camera sees them at the next applySettings, which runs from
        // a session's onConfigured or from update.
        zoom = 1f;
        exposureCompensation = 0;
    }

    public void stopPreview() {
        if (session != null) {
            try {
                // stopRepeating throws on an already closed session. The exception is ignored so
                // close still runs and session is cleared.
                session.stopRepeating();
            } catch (Exception ignored) {
            }
            session.close();
            session = null;
        }
    }

    public void clearPreviewSurface() {
        stopPreview();
        // With no texture, onOpened and createSession skip the preview until startPreview(texture,
        // …) supplies a new one.
        surfaceTexture = null;
    }

    public boolean isPreviewing() {
        return session != null;
    }

    public boolean isCameraOpened() {
        return device != null;
    }

    public boolean isCameraReady() {
        return device != null && session != null;
    }

    public boolean isSwitching() {
        return switching;
    }

    public boolean isBusy() {
        return switching || takingPicture || sizeUpdating;
    }

    private void closeDevice() {
        stopPreview();
        if (device != null) {
            device.close();
            device = null;
        }
    }

    public void closeCamera() {
        // The recording is ended first, while the device is still open. cancelCapture does this
        // through createOutputPath(true), which also rebuilds a photo session that closeDevice
        // then closes.
        cancelCapture();
        closeDevice();
    }

    // ---- pictures ----

    /** Captures a JPEG; its bytes reach the listener's onPreviewFrame(data, orientation, sensorOrientation). */
    public void takePicture() {
        // Needs an open photo session with a JPEG reader. During recording imageReader may still
        // be set from before, but the session has no JPEG output.
        if (device == null || session == null || imageReader == null || takingPicture) return;
        try {
            CaptureRequest.Builder builder = device.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            builder.addTarget(imageReader.getSurface());
            // Manual values are copied first, then applySettings runs. Because applySettings
            // leaves the AE mode alone when it is OFF, manual exposure survives, and auto modes
            // get the flash-dependent AE mode.
            copyManual(builder);
            applySettings(builder);
            // JPEG_ORIENTATION takes the same rotation as getPictureRotation, so the saved file
            // carries the upright turn.
            builder.set(CaptureRequest.JPEG_ORIENTATION, getPictureRotation());
            builder.set(CaptureRequest.JPEG_QUALITY, (byte) 95);
            takingPicture = true;
            session.capture(builder.build(), new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureStarted(CameraCaptureSession s, CaptureRequest request, long timestamp, long frameNumber) {
                    // Fires when the exposure starts, before the JPEG bytes arrive, so the
                    // listener can react at shutter time.
                    if (eventListener != null) eventListener.onCaptureComplete();
                }

                @Override
                public void onCaptureFailed(CameraCaptureSession s, CaptureRequest request, android.hardware.camera2.CaptureFailure failure) {
                    // takingPicture is reset on failure so the next takePicture is not blocked. On
                    // success, onJpeg resets it.
                    takingPicture = false;
                }
            }, handler);
        } catch (Exception e) {
            takingPicture = false;
        }
    }

    /**
     * Copies the manual exposure, white-balance and focus keys from the preview request. Keys that
     * are null there stay as set by the still-capture template.
     */
    private void copyManual(CaptureRequest.Builder builder) {
        if (previewBuilder == null) return;
        CaptureRequest.Key<?>[] keys = {CaptureRequest.CONTROL_AE_MODE, CaptureRequest.SENSOR_SENSITIVITY, CaptureRequest.SENSOR_EXPOSURE_TIME,
                CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AF_MODE, CaptureRequest.LENS_FOCUS_DISTANCE};
        for (CaptureRequest.Key<?> key : keys) copy(builder, key);
    }

    private <T> void copy(CaptureRequest.Builder to, CaptureRequest.Key<T> key) {
        T value = previewBuilder.get(key);
        if (value != null) to.set(key, value);
    }

    private void onJpeg(ImageReader reader) {
        Image image = reader.acquireLatestImage();
        if (image == null) return;
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        // The bytes are copied out before image.close(), because the plane buffer is no longer
        // usable after the Image is closed.
        byte[] data = new byte[buffer.remaining()];
        buffer.get(data);
        image.close();
        takingPicture = false;
        if (eventListener != null) eventListener.onPreviewFrame(data, orientation, getSensorOrientation());
    }

    public boolean isTakingPicture() {
        return takingPicture;
    }

    /** Ends a picture or a recording in progress. */
    public void cancelCapture() {
        takingPicture = false;
        // Stops and releases a running recorder and returns to a photo session. Without a recorder
        // only the picture flag is cleared.
        if (mediaRecorder != null) createOutputPath(true);
    }

    // ---- video ----

    /** Starts recording the preview into a new file of the save folder; a time-lapse records no sound. */
    public void startRecordingSession(boolean timeLapse, long startTime) {
        if (device == null) return;
        Size size = CameraPreferences.getInstance().getVideoSize(cameraId);
        // The file name comes from FileNameFormatter with the given start time and .mp4, placed in
        // the save folder. Parent folders are created first.
        recordPath = new File(CameraPreferences.getInstance().getSavePath(), FileNameFormatter.generateFileName(FileNameFormatter.videoNameFormat, startTime) + ".mp4").getAbsolutePath();
        new File(recordPath).getParentFile().mkdirs();
        mediaRecorder = new MediaRecorder();
        try {
            // MediaRecorder needs its sources set before the output format, the format before the
            // file, sizes and encoders, and prepare last. Reordering these calls throws
            // IllegalStateException.
            if (!timeLapse) mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setOutputFile(recordPath);
            // Bitrate is estimated for 30 fps at the chosen size. A null saved video size throws
            // here and lands in the catch, which releases the recorder.
            mediaRecorder.setVideoEncodingBitRate(CameraUtils.estimateBitrate(size.getWidth(), size.getHeight(), 30));
            mediaRecorder.setVideoFrameRate(30);
            if (timeLapse) {
                // Capture rate is 1000 divided by the interval, with the interval at least 1.
                // Example: an interval string of "500" gives 2.0. A non-numeric string throws here
                // and is caught below.
                mediaRecorder.setCaptureRate(1000.0 / Math.max(1, Integer.parseInt(CameraPreferences.getInstance().getTimeLapseFrameInterval())));
            }
            mediaRecorder.setVideoSize(size.getWidth(), size.getHeight());
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            if (!timeLapse) mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOrientationHint(getPictureRotation());
            mediaRecorder.prepare();
            // The recorder must be prepared before getSurface. Recording starts in createSession's
            // onConfigured, not here.
            createSession(mediaRecorder.getSurface());
        } catch (Exception e) {
            // On any failure the recorder is released and cleared, so isRecording stays false and
            // the old photo session keeps running.
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    /**
     * Returns the file the current recording goes to; with {@code stop} it first ends the recording
     * and goes back to the plain preview.
     */
    public String createOutputPath(boolean stop) {
        if (stop && mediaRecorder != null) {
            try {
                // stop() throws a RuntimeException when no valid data was recorded. The recorder
                // is released either way, but the file at recordPath may then be incomplete.
                mediaRecorder.stop();
            } catch (RuntimeException ignored) {
            }
            mediaRecorder.release();
            mediaRecorder = null;
            // Switches back to the photo session, with a new JPEG reader, on the same device.
            createSession(null);
        }
        return recordPath;
    }

    public boolean isRecording() {
        return mediaRecorder != null;
    }

    public void pauseRecording() {
        // MediaRecorder.pause and resume exist only from API 24, so on older devices these calls
        // do nothing.
        if (mediaRecorder != null && android.os.Build.VERSION.SDK_INT >= 24) mediaRecorder.pause();
    }

    public void resumeRecording() {
        if (mediaRecorder != null && android.os.Build.VERSION.SDK_INT >= 24) mediaRecorder.resume();
    }

    // ---- zoom ----

    public float getZoom() {
        return zoom;
    }

    /** Sets the zoom factor (clamped to 1..max) and returns the one applied. */
    public float setZoom(float value) {
        // Example: with a maximum of 8, a value of 10 becomes 8 and a value of 0.5 becomes 1.
        zoom = Math.max(1f, Math.min(value, capabilities.getMaxZoom(cameraId)));
        update();
        return zoom;
    }

    /** Multiplies the zoom by a pinch scale factor; returns the zoom applied. */
    public float scaleZoom(float scaleFactor) {
        // Pinch scales compound: zoom 2 with a factor of 1.5 asks for 3, then clamps to the
        // maximum.
        return setZoom(zoom * scaleFactor);
    }

    /** Where a zoom factor lies between 1 and the maximum, as 0..1. */
    public float toZoomLevel(float value) {
        float max = capabilities.getMaxZoom(cameraId);
        // Example: with a maximum of 8, a zoom of 4.5 gives (4.5 − 1) / 7 = 0.5. Cameras without
        // zoom always return 0.
        return max <= 1f ? 0f : (value - 1f) / (max - 1f);
    }

    // ---- exposure ----

    /** The value counts steps up from the lowest compensation, as the exposure bars give it (their middle is 0). */
    public void setExposureCompensation(int value) {
        Range<Integer> range = capabilities.getExposureRange(cameraId);
        // Example: with range −12..12, a value of 12 gives −12 + 12 = 0 and a value of 30 clamps
        // to 12. A camera with no range always stores 0.
        exposureCompensation = range == null ? 0 : range.clamp(range.getLower() + value);
        update();
    }

    public int getExposureCompensation() {
        return exposureCompensation;
    }

    public void resetExposureCompensation() {
        // Passes the negated minimum. When that minimum equals the range's lower bound L,
        // setExposureCompensation adds it back and lands on L − L = 0.
        setExposureCompensation(-capabilities.getMinExposureCompensation(cameraId));
    }

    /** Manual ISO and shutter time (ns); 0 leaves that one to the camera's choice. */
    public void setManualExposure(int iso, long exposureTimeNs) {
        if (previewBuilder == null) return;
        // Giving 0 for both means full auto, which hands control back to the AE routine and its
        // flash mode.
        if (iso <= 0 && exposureTimeNs <= 0) {
            setAutoExposure();
            return;
        }
        previewBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF);
        Range<Integer> isoRange = capabilities.camera(cameraId).isoRange;
        Range<Long> timeRange = capabilities.getExposureTimeRange(cameraId);
        // An ISO of 0 clamps 400 into the sensor's ISO range, and a time of 0 clamps 33,333,333 ns
        // (1/30 s) into its time range. When the range is unknown, the 0 is sent as given.
        previewBuilder.set(CaptureRequest.SENSOR_SENSITIVITY, iso > 0 || isoRange == null ? iso : isoRange.clamp(400));
        previewBuilder.set(CaptureRequest.SENSOR_EXPOSURE_TIME, exposureTimeNs > 0 || timeRange == null ? exposureTimeNs : timeRange.clamp(33_333_333L));
        // Uses repeat rather than update, so applySettings does not run. Zoom and flash stay as
        // the builder already holds them.
        repeat();
    }

    public void setAutoExposure() {
        if (previewBuilder == null) return;
        previewBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
        // AE is switched back on first so that applySettings, seeing it is no longer OFF, puts
        // back the AE mode that matches the flash mode.
        update();
    }

    public void setWhiteBalance(int mode) {
        if (previewBuilder == null) return;
        previewBuilder.set(CaptureRequest.CONTROL_AWB_MODE, mode);
        repeat();
    }

    // ---- focus ----

    /** Manual focus distance in diopters; the lens's nearest focus is the largest value. */
    public void setFocusDistance(Float distance) {
        if (previewBuilder == null || distance == null) return;
        previewBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
        // The value is scaled by the lens's minimum focus distance, so 0 focuses at infinity and 1
        // at the nearest point. Example: a minimum of 10 with a value of 0.5 sets 5. A lens
        // reporting 0 always gets 0.
        previewBuilder.set(CaptureRequest.LENS_FOCUS_DISTANCE, distance * capabilities.camera(cameraId).minFocusDistance);
        repeat();
    }

    /**
     * Focuses and meters at a tap on a view of the given size; false when the camera cannot do it.
     * With {@code exposure} the tap also sets where exposure is metered.
     */
    public boolean focusAt(boolean exposure, float x, float y, int viewWidth, int viewHeight) {
        Rect active = getActiveArraySize();
        if (previewBuilder == null || session == null || active == null || viewWidth <= 0 || viewHeight <= 0) return false;
        // the sensor is turned against the view: map view x/y to sensor coordinates
        float sx = y / viewHeight, sy = 1f - x / viewWidth;
        if (getSensorOrientation() == 270) {
            sx = 1f - sx;
            sy = 1f - sy;
        }
        // The box is a tenth of the longer array side, clipped to the array. Example: a 4000x3000
        // array with a tap at the view centre gives half 200, centre (2000, 1500) and Rect(1800,
        // 1300, 2200, 1700).
        int half = Math.max(active.width(), active.height()) / 20;
        int cx = (int) (sx * active.width()), cy = (int) (sy * active.height());
        Rect rect = new Rect(Math.max(0, cx - half), Math.max(0, cy - half), Math.min(active.width(), cx + half), Math.min(active.height(), cy + half));
        MeteringRectangle[] regions = {new MeteringRectangle(rect, MeteringRectangle.METERING_WEIGHT_MAX)};
        previewBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, regions);
        if (exposure) previewBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, regions);
        previewBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
        focusLocked = true;
        // The regions and AUTO mode are repeated first. The single capture that follows carries
        // TRIGGER_START once, and the trigger is then set back to IDLE so later repeats do not
        // start a new scan.
        repeat();
        try {
            previewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
            session.capture(previewBuilder.build(), previewCallback, handler);
            previewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
        } catch (Exception e) {
            // A failed trigger capture returns false, but the regions, AUTO mode and focusLocked
            // have already been set on the builder.
            return false;
        }
        return true;
    }

    /** Back to continuous focus over the whole picture. */
    public void resetFocus() {
        if (previewBuilder == null) return;
        focusLocked = false;
        previewBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, null);
        previewBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, null);
        // CANCEL goes out in one single capture to release the locked lens. The builder then
        // returns to IDLE before repeating, so the cancel is not sent on every frame.
        previewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
        previewBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
        if (session != null) {
            try {
                session.capture(previewBuilder.build(), previewCallback, handler);
            } catch (Exception ignored) {
            }
        }
        previewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
        repeat();
    }

    public boolean isFocusLocked() {
        return focusLocked;
    }

    public void setFocusLocked(boolean locked) {
        focusLocked = locked;
    }

    // ---- flash ----

    /** Sets one of the FLASH_VALUE_* modes; with {@code save} it is also remembered for this camera. */
    public void setFlashMode(String mode, boolean save) {
        // A null mode means off. Any saved state belongs to the current cameraId, which
        // switchCamera reads back.
        flashMode = mode == null ? "FLASH_VALUE_OFF" : mode;
        if (save) CameraPreferences.getInstance().setFlashState(cameraId, flashMode);
        update();
    }

    /** Torch on or off for video; the state is kept apart from the photo flash. */
    public void setTorchMode(String mode, boolean save) {
        // Any mode other than torch is applied as off. Saving stores the mode exactly as passed,
        // in the torch state, not the photo flash state.
        flashMode = "FLASH_VALUE_TORCH".equals(mode) ? mode : "FLASH_VALUE_OFF";
        if (save) CameraPreferences.getInstance().setTorchState(cameraId, mode);
        update();
    }

    /** Reports the current flash mode to the listener, without changing it when {@code changed} is false. */
    public void setFlashChanged(boolean changed) {
        // Reports true when the flash is not off, or when changed is true.
        if (eventListener != null) eventListener.onFlashStateChanged(!"FLASH_VALUE_OFF".equals(flashMode) || changed);
    }

    // ---- resets ----

    /** Zoom 1, no exposure compensation, automatic exposure, white balance and focus. */
    public void resetManualParameters() {
        // Zoom and exposure compensation reset even before a session exists, so the next session
        // starts from them.
        zoom = 1f;
        exposureCompensation = 0;
        if (previewBuilder == null) return;
        previewBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
        previewBuilder.set(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_AUTO);
        // resetFocus repeats the request once, then update applies zoom, flash and exposure again
        // and repeats a second time with everything combined.
        resetFocus();
        update();
    }
}
