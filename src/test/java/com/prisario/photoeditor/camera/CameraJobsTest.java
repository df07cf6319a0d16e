/*
 * Robolectric tests of the photo editor's filter camera, reached through the home screen's
 * buttons. openCamera resets the app singletons and fakes a phone with two cameras, free storage
 * and GLES 2. It then lands on the home screen and hands the camera view its GL surface by hand.
 * Three shadows replace device behaviour: JpegCamera counts shots and posts a 40x30 JPEG to the
 * main looper, DeviceGlDisplay answers the texture size, and IndexingScanner inserts scanned files
 * into the media provider. Tests read results through savedFiles, the resolver's insert statements
 * and the EventBus subscriber Events. await polls with real sleeps and looper idles.
 */
package com.prisario.photoeditor.camera;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.lb.library.ActivityMonitor;
import com.prisario.photoeditor.AppStart;
import com.prisario.photoeditor.activity.CameraActivity;
import com.prisario.photoeditor.activity.MainActivity;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.activity.WelcomeActivity;
import com.prisario.photoeditor.app.App;
import com.prisario.photoeditor.gallery.activity.GalleryMainActivity;
import com.prisario.photoeditor.model.download.DownloadHelper;
import com.prisario.photoeditor.model.download.DownloadProgressView;
import com.prisario.photoeditor.utils.CameraPrefs;
import com.prisario.photoeditor.utils.ResourcePaths;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowGLSurfaceView;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import app.gallery.db.MediaDbManager;
import app.gallery.event.ImageDataChangeEvent;
import filter.DownloadableFilter;
import filter.GpuFilter;
import photo.selfie.beauty.candy.camera.R;
import resourceserver.ResourceServer;
import resourceserver.Served;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The filter camera from the home screen, its controls, the review of a shot and the album button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {CameraJobsTest.JpegCamera.class, CameraJobsTest.DeviceGlDisplay.class, CameraJobsTest.IndexingScanner.class})
public class CameraJobsTest {

    /** A camera as a device has one: the JPEG of a shot arrives after takePicture returns, on the main thread. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * Static, so it counts across shadow instances and across tests; tests read it before an
         * action and compare by difference, never by absolute value.
         */
        static final AtomicInteger shots = new AtomicInteger();
        /**
         * The real Camera is handed back to the picture callback, as the platform does.
         */
        @RealObject
        Camera real;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, final Camera.PictureCallback jpeg) {
            // Counted when takePicture is called, not when the JPEG arrives, so a count proves the
            // shot was requested.
            shots.incrementAndGet();
            // Posting keeps the callback out of takePicture itself; the app sees the JPEG only
            // once the main looper runs, which is why tests idle it. Every shot is 40x30, and the
            // first test checks the saved width against this.
            new Handler(Looper.getMainLooper()).post(() -> jpeg.onPictureTaken(jpegOf(40, 30), real));
        }
    }

    /** Stands in for the device's EGL query of the largest texture (EGL is native code a JVM lacks). */
    @Implements(className = "com.prisario.photoeditor.myview.DoubleMagicDisplay")
    public static class DeviceGlDisplay extends ShadowGLSurfaceView {
        @Implementation
        public int getMaxTextureSize() {
            // A fixed answer, so the display's texture limit needs no GL context.
            return 4096;
        }
    }

    /** The device's media scanner puts each scanned picture into MediaStore (Robolectric's indexes nothing). */
    @Implements(MediaScannerConnection.class)
    public static class IndexingScanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes, MediaScannerConnection.OnScanCompletedListener callback) {
            // One row per path, inserted into the media provider with the file's folder name under
            // Pictures as its relative path and image/jpeg as its type.
            for (String path : paths) {
                ContentValues row = new ContentValues();
                row.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + new File(path).getParentFile().getName());
                row.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(path).getName());
                row.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                // acquireContentProviderClient("media") reaches the media provider, and
                // try-with-resources closes the client after each insert.
                try (ContentProviderClient media = context.getContentResolver().acquireContentProviderClient("media")) {
                    media.getLocalContentProvider().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
                }
            }
        }
    }

    /** Counts the gallery's "images changed" events. */
    public static class Events {
        /**
         * Atomic because the tests' await conditions read it while events may be delivered from
         * elsewhere.
         */
        final AtomicInteger changes = new AtomicInteger();

        @Subscribe
        public void onEvent(ImageDataChangeEvent event) {
            changes.incrementAndGet();
        }
    }

    // One subscriber per test instance, registered at the end of openCamera and unregistered in
    // tearDown.
    private final Events events = new Events();
    private static ResourceServer server;

    /** The download filters' urls are fixed when the filter catalog first loads them: the stand-in server is set first. */
    @BeforeClass
    public static void startServer() throws Exception {
        // The server root is the repository's test resources folder; the download test compares
        // the fetched lookup table with a file in it.
        server = Served.start(new File("src/test/resources/server"));
    }

    @AfterClass
    public static void stopServer() {
        Served.stop(server);
    }

    // Compresses a blank ARGB bitmap at quality 90; only the width and height matter to the tests.
    static byte[] jpegOf(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Starts the app, taps the home button, and gives the camera view its GL surface as the GL thread does. */
    private CameraActivity openCamera(int homeButton) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A fresh process: the singletons set up by App.onCreate take this test's app, not an earlier test's.
        ReflectionHelpers.setField(CameraPrefs.getInstance(), "mPrefs", null);
        CameraPrefs.getInstance().init(app);
        ReflectionHelpers.setField(ActivityMonitor.getInstance(), "mApplication", null);
        ActivityMonitor.getInstance().init(app);
        ReflectionHelpers.setStaticField(MediaDbManager.class, "sInstance", null);
        ConfigurationInfo gles = new ConfigurationInfo();
        // reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 reports OpenGL
        // ES 2.0.
        gles.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles);
        // A phone with a back camera (id 0) and a front one (id 1), and room on its storage.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        // Ids 0 and 1 match App.backCameraId and App.frontCameraId set below, which the tests
        // check via ShadowCamera.getLastOpenedCameraId.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        // Block counts registered on the resource root path so a free-space query there reports
        // room.
        ShadowStatFs.registerStats(ResourcePaths.ROOT_PATH, 100000, 100000, 100000);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Launched from the launcher intent for WelcomeActivity; the cast asserts that the app
        // ends on MainActivity.
        MainActivity home = (MainActivity) AppStart.land(app, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, WelcomeActivity.class.getName()));
        // App's start looks the cameras up off the main thread; give it what it finds on this phone.
        App.backCameraId = 0;
        App.frontCameraId = 1;
        home.findViewById(homeButton).performClick();
        // The tapped button's intent is only recorded by Robolectric, so it is landed explicitly.
        CameraActivity camera = (CameraActivity) AppStart.land(app, shadowOf(home).getNextStartedActivity());
        // The surface callbacks get null GL objects and a 720x1280 size, and the idle then runs
        // whatever they posted to the main looper.
        camera.mCameraView.onSurfaceCreated(null, null);
        camera.mCameraView.onSurfaceChanged(null, 720, 1280);
        shadowOf(Looper.getMainLooper()).idle();
        // Registered last, so events from starting the camera are not counted.
        EventBus.getDefault().register(events);
        return camera;
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of a 50 ms real sleep plus a main-looper idle, about 10 s. The sleep
        // lets other threads progress and the idle runs what they posted. The final assert fails
        // the test on timeout.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The debounce of the camera's buttons counts real milliseconds. */
    private static void pause() throws InterruptedException {
        // Used between taps on the camera's buttons so the later tap is not swallowed by their
        // debounce.
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File[] savedFiles() {
        // listFiles returns null when the folder does not exist yet, as before the first save, and
        // that is turned into an empty array.
        File[] files = new File(CameraPrefs.getInstance().getStoragePath()).listFiles();
        return files == null ? new File[0] : files;
    }

    private static String lastMediaStorePath(Context context) {
        // Takes the newest insert recorded by the shadow resolver, checks that it went to the
        // external images table, and returns its DATA column, the path compared with the saved
        // file.
        List<ShadowContentResolver.InsertStatement> rows = shadowOf(context.getContentResolver()).getInsertStatements();
        ShadowContentResolver.InsertStatement last = rows.get(rows.size() - 1);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, last.getUri());
        return last.getContentValues().getAsString(MediaStore.Images.Media.DATA);
    }

    @Test
    public void shutterSavesTheShotInTheSaveFolder() throws Exception {
        CameraActivity camera = openCamera(R.id.main_camera_btn);
        // The back camera's id as registered in openCamera.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // With quick operate off the shutter saves directly; the review test leaves it on and
        // finds nothing saved until Save is tapped.
        CameraPrefs.getInstance().setEnableQuickOperatePhoto(false);
        camera.findViewById(R.id.ivShutter).performClick();
        await(() -> events.changes.get() > 0);
        File[] saved = savedFiles();
        assertEquals(1, saved.length);
        byte[] jpeg = Files.readAllBytes(saved[0].toPath());
        // The shot width JpegCamera delivers, so the saved file is the camera's JPEG.
        assertEquals(40, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
        assertEquals(saved[0].getAbsolutePath(), lastMediaStorePath(camera));
    }

    @Test
    public void twoShotsInOneSecondSaveTwoFiles() throws Exception {
        CameraActivity camera = openCamera(R.id.main_camera_btn);
        CameraPrefs.getInstance().setEnableQuickOperatePhoto(false);
        // Both shots fall in one second of the clock.
        Thread.sleep(1000 - System.currentTimeMillis() % 1000);
        camera.findViewById(R.id.ivShutter).performClick();
        pause();
        camera.findViewById(R.id.ivShutter).performClick();
        // Waits for a second change event, one per saved shot.
        await(() -> events.changes.get() > 1);
        assertEquals(2, savedFiles().length);
        List<ShadowContentResolver.InsertStatement> rows = shadowOf(camera.getContentResolver()).getInsertStatements();
        // The two MediaStore rows carry different paths, so the second save did not reuse the
        // first file's path.
        assertNotEquals(rows.get(0).getContentValues().getAsString(MediaStore.Images.Media.DATA),
                rows.get(1).getContentValues().getAsString(MediaStore.Images.Media.DATA));
    }

    @Test
    public void beautyButtonOpensTheFrontCameraWithTheBeautyFilter() throws Exception {
        CameraActivity camera = openCamera(R.id.main_beauty_btn);
        // The front camera's id as registered in openCamera.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertSame(camera.getCameraFilterFactory().getBeautyFilter(), camera.getCurrentFilter());
        // The filter panel opens on the beauty group once the preview has its size.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, camera.findViewById(R.id.recycler_view_root).getVisibility());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.filter_layout).getVisibility());
        assertEquals(3, camera.getFilterIndex());
    }

    @Test
    public void filterPanelBrowsesGroupsAndAppliesAFilter() throws Exception {
        CameraActivity camera = openCamera(R.id.main_camera_btn);
        camera.findViewById(R.id.btn_camera_filter).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, camera.findViewById(R.id.recycler_view_root).getVisibility());
        RecyclerView groups = camera.findViewById(R.id.filter_set_recyclerview);
        // Adapter position 2 of the group list; tapping it fills the filter list with more than
        // one entry.
        groups.findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, camera.findViewById(R.id.filter_layout).getVisibility());
        RecyclerView filters = camera.findViewById(R.id.filter_recyclerview);
        assertTrue(filters.getAdapter().getItemCount() > 1);
        GpuFilter before = camera.getCurrentFilter();
        filters.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertNotSame(before, camera.getCurrentFilter());
        assertEquals(2, camera.getFilterIndex());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.seekBar_layout).getVisibility());
        // Back closes the list, then the panel.
        camera.onBackPressed();
        assertEquals(View.GONE, camera.findViewById(R.id.filter_layout).getVisibility());
    }

    @Test
    public void downloadFilterDownloadsFromTheServerThenApplies() throws Exception {
        CameraActivity camera = openCamera(R.id.main_camera_btn);
        camera.findViewById(R.id.btn_camera_filter).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // The last group is the Download set.
        RecyclerView groups = camera.findViewById(R.id.filter_set_recyclerview);
        // Scrolled first, since findViewHolderForAdapterPosition returns null for a position that
        // is not laid out.
        groups.scrollToPosition(12);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        groups.findViewHolderForAdapterPosition(12).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        RecyclerView filters = camera.findViewById(R.id.filter_recyclerview);
        View item = filters.findViewHolderForAdapterPosition(0).itemView;
        DownloadProgressView progress = item.findViewById(R.id.download_progress);
        assertEquals(0, progress.getState());
        GpuFilter before = camera.getCurrentFilter();
        // The first tap downloads the lookup table; the filter is applied once it is there.
        item.performClick();
        // The first tap only starts the download; the current filter must stay the same until the
        // file exists.
        assertSame(before, camera.getCurrentFilter());
        // Waits for progress state 3 before the second tap, which then applies the filter.
        await(() -> progress.getState() == 3);
        item.performClick();
        DownloadableFilter applied = (DownloadableFilter) camera.getCurrentFilter();
        assertNotSame(before, applied);
        // Compares byte for byte the server's lut_adore with the file at the path DownloadHelper
        // derives from the applied filter's url.
        assertArrayEquals(Files.readAllBytes(new File("src/test/resources/server/content.example/filters/lut_adore").toPath()),
                Files.readAllBytes(new File(DownloadHelper.getFilePath(applied.getDownloadUrl())).toPath()));
    }

    @Test
    public void shootingControlsWriteTheirSettings() throws Exception {
        CameraActivity camera = openCamera(R.id.main_camera_btn);
        CameraPrefs prefs = CameraPrefs.getInstance();
        // Flash: off -> torch for the back camera.
        camera.findViewById(R.id.switch_flash).performClick();
        assertEquals(3, prefs.getFlashMode(0));
        // The popup: countdown 3 s, grid lines, shutter sound, quick review, touch to shoot.
        camera.findViewById(R.id.iv_more).performClick();
        camera.findViewById(R.id.iv_delay).performClick();
        assertEquals(3, prefs.getCountDownTime());
        boolean grid = prefs.isDisplayGuideLine();
        camera.findViewById(R.id.more_grid_line).performClick();
        assertEquals(!grid, prefs.isDisplayGuideLine());
        boolean sound = prefs.isCaptureSound();
        camera.findViewById(R.id.more_shutter_sound).performClick();
        assertEquals(!sound, prefs.isCaptureSound());
        camera.findViewById(R.id.auto_save).performClick();
        assertFalse(prefs.isEnableQuickOperatePhoto());
        camera.findViewById(R.id.touch_screen_photo).performClick();
        assertTrue(prefs.isTouchTakeShoot());
        camera.onBackPressed();
        // The shutter now counts down 3 s before the shot.
        pause();
        int shots = JpegCamera.shots.get();
        // With the countdown set the tap itself requests no shot; four seconds of looper time
        // cover the three-second count and the posted JPEG.
        camera.findViewById(R.id.ivShutter).performClick();
        assertEquals(shots, JpegCamera.shots.get());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        assertEquals(shots + 1, JpegCamera.shots.get());
        // Volume keys take a shot when the setting is on.
        prefs.setCountDownTime(0);
        prefs.setCaptureWithVolumeKeys(true);
        pause();
        // onKeyDown returning true means the activity consumed the volume key; the shot is counted
        // once onKeyUp returns.
        assertTrue(camera.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        camera.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(shots + 2, JpegCamera.shots.get());
        // Switch camera: the view swaps cameras on the next drawn frame.
        pause();
        camera.findViewById(R.id.switch_camera).performClick();
        // The frame is drawn by hand, and the idle runs what it posts; the swap then shows in
        // prefs and in the last opened camera id.
        camera.mCameraView.onDrawFrame(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.isFront());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void reviewComparesSharesEditsAndSaves() throws Exception {
        CameraActivity camera = openCamera(R.id.main_camera_btn);
        camera.findViewById(R.id.ivShutter).performClick();
        // Quick operate is left as it is, so the shot goes to the review view and nothing is saved
        // yet.
        await(() -> camera.mPreviewView.getVisibility() == View.VISIBLE);
        assertEquals(0, savedFiles().length);
        // Compare shows the unfiltered shot while held.
        ImageView pic = camera.findViewById(R.id.pic_preview);
        Bitmap shown = ((BitmapDrawable) pic.getDrawable()).getBitmap();
        View compare = camera.findViewById(R.id.compare_btn);
        // A touch down and up at (1, 1): the drawable's bitmap differs while held and is the same
        // object again after release.
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertNotSame(shown, ((BitmapDrawable) pic.getDrawable()).getBitmap());
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertSame(shown, ((BitmapDrawable) pic.getDrawable()).getBitmap());
        // Share goes to the system share sheet, edit to the editor with the shot as a file.
        camera.findViewById(R.id.btn_share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(camera).getNextStartedActivity().getAction());
        camera.findViewById(R.id.btn_edit).performClick();
        // The editor is started for a result, with a uri whose file already holds data.
        Intent edit = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(PhotoEditorActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(new File(edit.getData().getPath()).length() > 0);
        // Save writes the shot into the save folder and MediaStore and closes the review.
        camera.findViewById(R.id.save_btn).performClick();
        await(() -> camera.mPreviewView.getVisibility() == View.GONE);
        File[] saved = savedFiles();
        assertEquals(1, saved.length);
        assertEquals(saved[0].getAbsolutePath(), lastMediaStorePath(camera));
        assertTrue(events.changes.get() > 0);
    }

    @Test
    public void albumButtonOpensTheGalleryOnceAShotIsSaved() throws Exception {
        CameraActivity camera = openCamera(R.id.main_camera_btn);
        View album = camera.findViewById(R.id.btn_camera_album);
        // Not clickable before any shot is saved; await then polls until a save makes it
        // clickable.
        assertFalse(album.isClickable());
        CameraPrefs.getInstance().setEnableQuickOperatePhoto(false);
        camera.findViewById(R.id.ivShutter).performClick();
        await(album::isClickable);
        album.performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult gallery = shadowOf(camera).getNextStartedActivityForResult();
        assertNotNull(gallery);
        assertEquals(GalleryMainActivity.class.getName(), gallery.intent.getComponent().getClassName());
        // The result is requested with the camera's own GALLERY_REQUEST_CODE.
        assertEquals(CameraActivity.GALLERY_REQUEST_CODE, gallery.requestCode);
    }

    @Test
    public void voiceShutterShootsAgainAfterAShot() throws Exception {
        // A microphone that hears silence, and one loud block for each clap asked for.
        AtomicInteger claps = new AtomicInteger();
        // Each read sleeps 20 ms and fills the block with 4000 while claps is above zero, lowering
        // claps by one per read; otherwise it fills zeros. So claps.set(1) produces exactly one
        // loud block.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(20); // a read waits for the next block, as on a device
                } catch (InterruptedException e) {
                    return -1;
                }
                Arrays.fill(buffer, offset, offset + size, claps.getAndUpdate(n -> Math.max(0, n - 1)) > 0 ? (short) 4000 : 0);
                return size;
            }
        });
        CameraActivity camera = openCamera(R.id.main_camera_btn);
        CameraPrefs.getInstance().setEnableQuickOperatePhoto(false);
        // Voice control is switched on in the settings; the camera listens once the user is back.
        shadowOf(camera.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        CameraPrefs.getInstance().setVoiceControl(true);
        // Pausing and resuming the activity is how the new voice setting reaches the screen in
        // this test.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(camera);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(camera);
        await(() -> camera.findViewById(R.id.voice_view).isShown());
        int shots = JpegCamera.shots.get();
        camera.findViewById(R.id.ivShutter).performClick();
        await(() -> events.changes.get() > 0);
        // After the 3 s that follow a shot, a clap takes the next one.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        claps.set(1);
        // shots + 2 counts the shutter tap and the clap.
        await(() -> JpegCamera.shots.get() == shots + 2);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(camera);
    }
}
