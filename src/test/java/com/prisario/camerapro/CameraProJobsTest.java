/*
 * Drives the camera app under Robolectric from its splash start through the camera, its modules,
 * picture saving, the review, settings, sleep and wallpaper screens. device() fakes the hardware,
 * start() and freshCamera() build on it and follow the splash to the screen that stays, and
 * capture() hands JPEG bytes straight to the controller's event listener so that saved() can poll
 * the save folder and the gallery table. CameraPreferences and CameraController are singletons
 * shared by every test, so each test sets the preferences it relies on before starting, and
 * freshCamera() drops the controller. idle() pairs a real sleep, for worker threads, with one
 * faked second of the main looper.
 */
package com.prisario.camerapro;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.prisario.camerapro.activity.CameraActivity;
import com.prisario.camerapro.activity.MainActivity;
import com.prisario.camerapro.activity.ReviewPictureActivity;
import com.prisario.camerapro.activity.SettingActivity;
import com.prisario.camerapro.activity.SleepActivity;
import com.prisario.camerapro.activity.SplashActivity;
import com.prisario.camerapro.module.beauty.BeautyModule;
import com.prisario.camerapro.module.night.NightModule;
import com.prisario.camerapro.module.pano.PanoramaController;
import com.prisario.camerapro.module.pro.ProCameraModule;
import com.prisario.camerapro.module.shortvideo.ShortVideoCameraModule;
import com.prisario.camerapro.module.timelapse.TimeLapseModule;
import com.prisario.camerapro.module.CommonUI;
import com.prisario.camerapro.views.PhotoCameraView;
import com.prisario.gallery.activity.SetWallpaperActivity;
import com.prisario.photoeditor.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.IntBuffer;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import app.camera.CameraPreferences;
import app.camera2.CameraController;
import app.camera2.CameraEventListener;
import app.gallery.db.MediaDbManager;
import com.lb.library.ActivityMonitor;
import photo.selfie.beauty.candy.camera.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera-pro start, its modules, saving, review, settings, sleep and wallpaper. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraProJobsTest {

    /** A device with GL ES 2, a back and a front camera, and free space in the save folder. */
    static Application device() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConfigurationInfo gles = new ConfigurationInfo();
        gles.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        CameraManager manager = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // Cameras already registered in this run are kept, so device() can be called by several
        // helpers in one test without adding ids 0 and 1 twice.
        if (manager.getCameraIdList().length > 0) return app;
        // Back becomes id 0 and front id 1, and each offers the single size 640x480 for both JPEG
        // stills and preview surfaces, so every size the app can list is 640x480.
        for (int facing : new int[]{CameraCharacteristics.LENS_FACING_BACK, CameraCharacteristics.LENS_FACING_FRONT}) {
            CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
            ShadowCameraCharacteristics sc = Shadow.extract(c);
            sc.set(CameraCharacteristics.LENS_FACING, facing);
            sc.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                    .addOutputSize(0x21 /* BLOB: JPEG */, new Size(640, 480))
                    .addOutputSize(ImageFormat.PRIVATE /* preview surfaces */, new Size(640, 480)).build());
            shadowOf(manager).addCamera(facing == CameraCharacteristics.LENS_FACING_BACK ? "0" : "1", c);
        }
        return app;
    }

    /** The host starts SplashActivity; the screens it starts are followed until one stays. */
    static Activity start(boolean toCamera) throws Exception {
        Application app = device();
        // The stored enter-camera choice decides where the splash goes: true lands on
        // CameraActivity, false on MainActivity, as splashOpensHomeOrCamera checks.
        CameraPreferences.getInstance().setEnterCamera(toCamera);
        // The save folder is registered with 1000 blocks, all free; freshCamera() registers 200000
        // for the same path after the start.
        ShadowStatFs.registerStats(CameraPreferences.getInstance().getSavePath(), 1000, 1000, 1000);
        // AppStart.land builds the activity the intent names; follow then walks the screens the
        // splash starts later.
        Activity activity = follow(app, AppStart.land(app, new Intent().setClassName(app, SplashActivity.class.getName())));
        // Each getNext call removes the entry it returns, so this empty loop drains both queues
        // and stops once neither holds anything.
        while (shadowOf(activity).getNextStartedActivity() != null || shadowOf(activity).getNextStartedActivityForResult() != null) {
            // What the start itself opened is behind us; the tests look at what comes next. Robolectric keeps each
            // start twice (as a start and as a start for result, code -1) and the splash's permission request too.
        }
        return activity;
    }

    /**
     * Hops from the splash to each screen it starts, for at most 40 rounds of about 50 ms real
     * time plus a faked second each, and returns the first activity that is not a splash, or the
     * splash itself if nothing came in time.
     */
    private static Activity follow(Application app, Activity activity) throws Exception {
        // The camera is read on a worker thread, so the splash may start its next screen after land returns.
        for (int i = 0; i < 40 && activity instanceof SplashActivity; i++) {
            idle(50);
            Intent next = shadowOf(activity).getNextStartedActivity();
            // A started intent without a component is passed over and the loop keeps polling.
            if (next != null && next.getComponent() != null) activity = AppStart.land(app, next);
        }
        return activity;
    }

    /**
     * The real sleep gives worker threads time to finish; idleFor then runs every main-looper task
     * due within the next faked second, such as results those threads posted back.
     */
    static void idle(long realMillis) throws InterruptedException {
        Thread.sleep(realMillis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * An 8x6 picture in one colour, compressed as JPEG at quality 90: small enough to save
     * quickly, and its width of 8 lets a test check that the saved file still decodes to the same
     * size.
     */
    static byte[] jpeg(int color) {
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** What the camera's capture result hands the module: the JPEG bytes. */
    static void capture(byte[] data) {
        // The listener held in the controller's private field is what the camera notifies, so
        // calling it directly skips the camera pipeline.
        CameraEventListener listener = ReflectionHelpers.getField(CameraController.getInstance(), "eventListener");
        listener.onPreviewFrame(data, 0, 90);
    }

    static File[] saved() throws InterruptedException {
        // Polls up to 60 times until the folder holds a file and the gallery has a row; on timeout
        // it returns whatever the folder holds, possibly null or empty, and the caller's assert
        // fails.
        File dir = new File(CameraPreferences.getInstance().getSavePath());
        // The gallery row is the saver's last step: once it is there the file is whole.
        for (int i = 0; i < 60 && (dir.list() == null || dir.list().length == 0 || MediaDbManager.getInstance().getAllImagesByTime().isEmpty()); i++) idle(50);
        return dir.listFiles();
    }

    @Test
    public void splashOpensHomeOrCamera() throws Exception {
        // Each start stores enter-camera afresh, so the two calls in one test land on different
        // screens.
        assertEquals(MainActivity.class, start(false).getClass());
        CameraActivity camera = (CameraActivity) start(true);
        assertEquals(R.string.camera_module_photo, camera.getCurrentModule().getModuleNameRes());
    }

    @Test
    public void capturedPictureIsSavedWithDateStampAndGalleryTold() throws Exception {
        // Set before the start so that the captured picture is saved at once instead of opening
        // ReviewPictureActivity.
        CameraPreferences.getInstance().setReviewPicture(false);
        CameraActivity camera = (CameraActivity) start(true);
        CameraPreferences.getInstance().setWriteDateWatermark(true);
        byte[] data = jpeg(0xff3366cc);
        capture(data);
        File[] files = saved();
        // One capture must give exactly one file.
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".jpg"));
        // The date stamp makes the saver decode, draw and encode again: the file is not the camera's bytes.
        byte[] written = java.nio.file.Files.readAllBytes(files[0].toPath());
        assertTrue(!Arrays.equals(data, written));
        // Width 8 shows the redrawn picture kept the camera picture's size.
        assertEquals(8, BitmapFactory.decodeFile(files[0].getPath()).getWidth());
        // The newest gallery row points at the very file written, compared by absolute path.
        assertEquals(files[0].getAbsolutePath(), MediaDbManager.getInstance().getAllImagesByTime().get(0).getPath());
    }

    /** The GL frame a module's switch waits for: each preview view that asked for a shot gets a blank one. */
    static void frame(View view) {
        // Only views still holding a listener get a frame; clearing the field before calling means
        // a later walk of the tree does not answer the same listener twice.
        if (view instanceof PhotoCameraView && ReflectionHelpers.getField(view, "takeShotListener") != null) {
            PhotoCameraView.TakeShotListener shot = ReflectionHelpers.getField(view, "takeShotListener");
            ReflectionHelpers.setField(view, "takeShotListener", null);
            // IntBuffer.allocate leaves all 160 by 120 pixels at 0, so the shot is one blank
            // frame.
            shot.onShot(IntBuffer.allocate(160 * 120), 160, 120);
        }
        // Walks the whole view tree depth first, so a preview view nested at any depth is found.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) frame(((ViewGroup) view).getChildAt(i));
        }
    }

    /** The camera as a fresh process opens it: no review, photo module, no timed burst, a new controller. */
    static CameraActivity freshCamera() throws Exception {
        // These preferences outlive a test; resetting them keeps an earlier test's review, module
        // or burst choice from changing how this camera opens and shoots.
        CameraPreferences.getInstance().setReviewPicture(false);
        CameraPreferences.getInstance().clearModuleName();
        CameraPreferences.getInstance().setTimeBurst(false);
        // The controller is an app-wide singleton: each test starts with a fresh one, as a fresh process would.
        ReflectionHelpers.setStaticField(CameraController.class, "instance", null);
        CameraActivity camera = (CameraActivity) start(true);
        // Re-registering replaces the 1000-block stats start() set for the same path with 200000
        // blocks.
        ShadowStatFs.registerStats(CameraPreferences.getInstance().getSavePath(), 200000, 200000, 200000);
        return camera;
    }

    /** The current module's common controls. */
    static CommonUI ui(CameraActivity camera) throws Exception {
        // Only the module class's own declared fields are searched, not those of its superclasses,
        // and the first field whose type is CommonUI or a subclass wins; with none, the
        // AssertionError ends the test.
        for (java.lang.reflect.Field field : camera.getCurrentModule().getClass().getDeclaredFields()) {
            field.setAccessible(true);
            if (CommonUI.class.isAssignableFrom(field.getType())) return (CommonUI) field.get(camera.getCurrentModule());
        }
        throw new AssertionError("no UI");
    }

    /** Opens a module from the "more" popup, then hands the switch the frame it waits for. */
    static void openFromMore(CameraActivity camera, int button) throws Exception {
        camera.findViewById(R.id.top_bar_more).performClick();
        idle(10);
        // The popup sits in private fields of the UI's more-view; reaching it by reflection lets
        // the test tap the module button inside it directly.
        PopupWindow popup = ReflectionHelpers.getField(ReflectionHelpers.getField(ui(camera), "moreView"), "mPopupWindow");
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(button).performClick();
        idle(10);
        // The module switch waits for a preview shot, so frame answers it across the whole window;
        // the 450 ms afterwards give the switch time to finish.
        frame(camera.getWindow().getDecorView());
        idle(450);
    }

    @Test
    public void moreViewOpensEachModule() throws Exception {
        CameraActivity camera = (CameraActivity) start(true);
        // Buttons and expected module classes are paired by index, and all six are opened in turn
        // on the same activity, each from the module the step before left open.
        int[] buttons = {R.id.btn_pro_mode, R.id.btn_beauty, R.id.btn_night, R.id.btn_time_lapse, R.id.btn_short_video, R.id.btn_panorama};
        Class<?>[] modules = {ProCameraModule.class, BeautyModule.class, NightModule.class, TimeLapseModule.class, ShortVideoCameraModule.class, PanoramaController.class};
        for (int i = 0; i < buttons.length; i++) {
            openFromMore(camera, buttons[i]);
            assertEquals(modules[i], camera.getCurrentModule().getClass());
        }
    }

    @Test
    public void reviewScreenSavesThePicture() throws Exception {
        CameraPreferences.getInstance().setReviewPicture(true);
        CameraActivity camera = (CameraActivity) start(true);
        capture(jpeg(0xff22aa44));
        // With review on, the capture starts ReviewPictureActivity for a result instead of saving,
        // and the test builds that screen from the very intent.
        Intent review = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(ReviewPictureActivity.class.getName(), review.getComponent().getClassName());
        ReviewPictureActivity screen = Robolectric.buildActivity(ReviewPictureActivity.class, review).setup().get();
        idle(10);
        screen.findViewById(R.id.share_btn).performClick();
        // Share only starts a chooser; save then writes exactly one file, and the screen must
        // finish by itself within 40 polls.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(screen).getNextStartedActivity().getAction());
        screen.findViewById(R.id.save_btn).performClick();
        assertEquals(1, saved().length);
        for (int i = 0; i < 40 && !screen.isFinishing(); i++) idle(50);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void settingSwitchIsStored() throws Exception {
        CameraActivity camera = (CameraActivity) start(true);
        camera.findViewById(R.id.top_bar_setting).performClick();
        Intent open = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(SettingActivity.class.getName(), open.getComponent().getClassName());
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, open).setup().get();
        // The list of settings is inflated off the main thread.
        for (int i = 0; i < 40 && setting.findViewById(R.id.setting_enter_camera_item) == null; i++) idle(50);
        View enter = setting.findViewById(R.id.setting_enter_camera_item);
        enter.setPressed(true); // a tap: the screen stores only switches the finger changed
        enter.performClick();
        // The switch starts on because start(true) stored enter-camera, so one tap turns it off.
        assertTrue(!CameraPreferences.getInstance().isEnterCamera());
        // With scoped storage (API 29 and up) the save folder is fixed: its row, which opens the folder picker, is hidden.
        assertEquals(View.GONE, setting.findViewById(R.id.setting_storage_path_item).getVisibility());
    }

    @Test
    public void idleCameraSleepsAndATouchWakesIt() throws Exception {
        CameraActivity camera = (CameraActivity) start(true);
        camera.onUserInteraction();
        // Five faked minutes after the last user interaction, the camera must have started
        // SleepActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        Intent sleep = shadowOf(camera).getNextStartedActivity();
        assertEquals(SleepActivity.class.getName(), sleep.getComponent().getClassName());
        SleepActivity screen = Robolectric.buildActivity(SleepActivity.class, sleep).setup().get();
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (1, 1) is enough: the screen is already finishing before any UP
        // arrives.
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(screen.isFinishing());
    }

    /**
     * WallpaperManager's set call as Robolectric's own shadow keeps it: that shadow cannot load on SDK 35 (it names
     * android.app.wallpaper.WallpaperDescription, which SDK 35 lacks), so this one takes its place for the test.
     */
    @Implements(WallpaperManager.class)
    public static class WallpaperShadow {
        /**
         * Keyed by FLAG_SYSTEM or FLAG_LOCK, each value being a copy the test holds; the map is
         * static, so the test clears it just before the click it checks.
         */
        static final Map<Integer, Bitmap> SET = new HashMap<>();

        @Implementation
        protected int setBitmap(Bitmap fullImage, Rect visibleCropHint, boolean allowBackup, int which) {
            // One call with both flags set in which stores the same picture under both keys.
            for (int flag : new int[]{WallpaperManager.FLAG_SYSTEM, WallpaperManager.FLAG_LOCK}) {
                if ((which & flag) != 0) SET.put(flag, fullImage.copy(Bitmap.Config.ARGB_8888, false));
            }
            return 1;
        }
    }

    @Test
    @Config(shadows = WallpaperShadow.class)
    public void photoBecomesTheWallpaper() throws Exception {
        // Only the hardware fakes are needed here; the splash is never started.
        Application app = device();
        File photo = new File(app.getCacheDir(), "wall.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(jpeg(0xffcc8800));
        }
        Intent intent = new Intent(app, SetWallpaperActivity.class).setData(Uri.fromFile(photo));
        SetWallpaperActivity screen = Robolectric.buildActivity(SetWallpaperActivity.class, intent).setup().get();
        // The crop button shows once the photo is loaded; up to 20 polls of about 50 ms are
        // allowed.
        for (int i = 0; i < 20 && screen.findViewById(R.id.crop_complete).getVisibility() != View.VISIBLE; i++) idle(50);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.crop_complete).getVisibility());
        // Cleared right before the click, so only bitmaps from this set call are checked.
        WallpaperShadow.SET.clear();
        screen.findViewById(R.id.crop_complete).performClick();
        for (int i = 0; i < 40 && !screen.isFinishing(); i++) idle(50);
        assertTrue(screen.isFinishing());
        // No screen extras: the crop goes to the home and the lock screen, in the photo's colours.
        Bitmap home = WallpaperShadow.SET.get(WallpaperManager.FLAG_SYSTEM);
        assertNotNull(WallpaperShadow.SET.get(WallpaperManager.FLAG_LOCK));
        int pixel = home.getPixel(home.getWidth() / 2, home.getHeight() / 2);
        // The photo's colour has red 0xcc and blue 0x00; the thresholds leave room for JPEG and
        // scaling drift in the crop.
        assertTrue(Color.red(pixel) > 150 && Color.blue(pixel) < 80);
    }

    @Test
    public void threePicturesInOneSecondAreThreeFiles() throws Exception {
        CameraActivity camera = freshCamera();
        File dir = new File(CameraPreferences.getInstance().getSavePath());
        // One picture after the other, each saved before the next, all in the same second of the
        // (held) clock: IMG_<time>, IMG_<time>_1, IMG_<time>_2.
        for (int n = 1; n <= 3; n++) {
            capture(jpeg(0xff3366cc));
            // Waits for the n-th file before the next capture, so the saves never overlap and only
            // the file names can keep them apart.
            for (int i = 0; i < 60 && (dir.list() == null || dir.list().length < n); i++) Thread.sleep(50);
        }
        // The extra 200 ms give a stray fourth file time to appear before the count.
        Thread.sleep(200);
        assertEquals(3, dir.list().length);
    }

    @Test
    public void splashOpensHomeWhenNoCameraCanBeRead() throws Exception {
        // The device has a camera, but the camera service lists none (e.g. disabled by policy).
        Application app = RuntimeEnvironment.getApplication();
        // device() is not called, so the camera service lists no ids although the camera feature
        // is declared.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        CameraPreferences.getInstance().setEnterCamera(false);
        // The controller is dropped and ActivityMonitor set back to uninitialised, so this start
        // begins as a fresh process would rather than from another test's state.
        ReflectionHelpers.setStaticField(CameraController.class, "instance", null);
        ActivityMonitor.getInstance().setInitialized(false);
        try {
            Activity activity = follow(app, AppStart.land(app, new Intent().setClassName(app, SplashActivity.class.getName())));
            assertEquals(MainActivity.class, activity.getClass());
        } finally {
            // The controller that found no camera is not handed to the next test.
            ReflectionHelpers.setStaticField(CameraController.class, "instance", null);
        }
    }
}
