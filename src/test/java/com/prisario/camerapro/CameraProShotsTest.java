/*
 * Drives the camera screen under Robolectric through the four-shot collage, burst, video,
 * short-video and time-lapse flows, then checks what lands in the save folder and the media
 * database. Each test gets a fresh camera from CameraProJobsTest. It moves the camera along by
 * alternating idle, which runs the main looper, with frame, which pushes a GL frame through the
 * decor view, because shots and module switches finish only after a frame. surfaceReady stands in
 * for the GL surface so the camera controller can open a session. The @After hook clears the burst
 * flag and the controller singleton so each test starts fresh.
 */
package com.prisario.camerapro;

import android.Manifest;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.camerapro.activity.CameraActivity;
import com.prisario.camerapro.activity.ReviewPictureActivity;
import com.prisario.camerapro.module.ModuleType;
import com.prisario.camerapro.module.photo.PhotoModule;
import com.prisario.camerapro.module.timelapse.TimeLapseModule;
import com.prisario.camerapro.module.video.VideoModule;
import com.prisario.camerapro.views.PhotoCameraView;
import com.prisario.camerapro.views.TimeLapseSeekBar;
import com.prisario.camerapro.views.VideoTimeView;
import com.lb.library.DensityUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import app.camera.CameraPreferences;
import app.camera2.CameraController;
import app.gallery.db.MediaDbManager;
import core.app.editor.camera.gl.filter.CameraInputFilter;
import photo.selfie.beauty.candy.camera.R;

import static com.prisario.camerapro.CameraProJobsTest.frame;
import static com.prisario.camerapro.CameraProJobsTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The multi-shot collage and burst, and the rules of the video, short-video and time-lapse modules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraProShotsTest {

    /** The camera screen in Photo mode, with room for a burst and a video in the save folder. */
    @After
    public void releaseCamera() {
        // CameraPreferences is a singleton, so a burst flag left on here would make the next
        // test's shutter fire a burst.
        CameraPreferences.getInstance().setTimeBurst(false);
        // Nulling the static instance keeps the next test from reusing this test's controller, its
        // session or its recording state.
        ReflectionHelpers.setStaticField(CameraController.class, "instance", null);
    }

    /**
     * Counts the entries of the save folder; list returns null when the folder does not exist yet,
     * and that counts as zero files.
     */
    private static int count() {
        String[] names = new File(CameraPreferences.getInstance().getSavePath()).list();
        return names == null ? 0 : names.length;
    }

    @Test
    public void fourShotsAreTiledIntoOneSquarePicture() throws Exception {
        CameraActivity camera = CameraProJobsTest.freshCamera();
        camera.setPictureMode(CameraActivity.pictureModes[3]); // four shots, two by two
        // Each shot needs a click, then a GL frame to capture from, then 350 ms of looper time
        // before the next press.
        for (int i = 0; i < 4; i++) {
            camera.findViewById(R.id.shutter_btn).performClick();
            frame(camera.getWindow().getDecorView());
            idle(350);
        }
        Intent review = null;
        // Once all four shots are combined, the review screen is started for a result; 40 polls of
        // 50 ms give it two seconds.
        for (int i = 0; i < 40 && review == null; i++) {
            idle(50);
            if (shadowOf(camera).peekNextStartedActivityForResult() != null) review = shadowOf(camera).getNextStartedActivityForResult().intent;
        }
        assertEquals(ReviewPictureActivity.class.getName(), review.getComponent().getClassName());
        assertTrue(review.getBooleanExtra(ReviewPictureActivity.IS_COLLAGE, false));
        // The collage width travels in the intent, and the saved file must have that same width
        // and an equal height.
        assertEquals(2160, review.getIntExtra(ReviewPictureActivity.PIC_WIDTH, 0));
        ReviewPictureActivity screen = Robolectric.buildActivity(ReviewPictureActivity.class, review).setup().get();
        idle(10);
        screen.findViewById(R.id.save_btn).performClick();
        File[] files = CameraProJobsTest.saved();
        assertEquals(1, files.length);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        // inJustDecodeBounds fills outWidth and outHeight without decoding any pixels.
        BitmapFactory.decodeFile(files[0].getPath(), size);
        assertEquals(2160, size.outWidth);
        assertEquals(2160, size.outHeight);
        // The newest database entry must be the file just saved, so saving also registered it with
        // the gallery.
        assertEquals(files[0].getAbsolutePath(), MediaDbManager.getInstance().getAllImagesByTime().get(0).getPath());
    }

    @Test
    public void burstSavesItsCountAndTheTimedBurstWaitsItsInterval() throws Exception {
        CameraActivity camera = CameraProJobsTest.freshCamera();
        // The view is kept so the test can later read its takeShotListener field: it is null while
        // the timed burst counts down and set once a shot is armed.
        PhotoCameraView view = ((PhotoModule) camera.getCurrentModule()).getPhotoUI().getCameraView();
        CameraPreferences.getInstance().setTimeBurst(true);
        // An interval of 0 fires the three shots back to back; the loop feeds frames until the
        // folder holds three files or 100 polls pass.
        CameraPreferences.getInstance().setTimeBurstInterval(0);
        CameraPreferences.getInstance().setTimeBurstCount(3);
        camera.findViewById(R.id.shutter_btn).performClick();
        for (int i = 0; i < 100 && count() < 3; i++) {
            frame(camera.getWindow().getDecorView());
            idle(50);
        }
        // The extra idle would let a stray fourth shot appear, so the equality check proves the
        // burst stopped at its count.
        idle(200);
        assertEquals(3, count());
        assertEquals(3, MediaDbManager.getInstance().getAllImagesByTime().size());
        // A timed burst: one shot now, the next after the interval's countdown (2 s, then half a second).
        CameraPreferences.getInstance().setTimeBurstInterval(2);
        CameraPreferences.getInstance().setTimeBurstCount(2);
        idle(600);
        camera.findViewById(R.id.shutter_btn).performClick();
        frame(camera.getWindow().getDecorView());
        // Thread.sleep, not idle, gives the save time to finish off the main looper; the fourth
        // file is the timed burst's first shot.
        for (int i = 0; i < 40 && count() < 4; i++) Thread.sleep(50);
        assertEquals(4, count());
        // At 2.3 seconds the countdown is still running and no shot is armed; by 2.8 seconds one
        // is, and a single frame then yields the fifth file, completing the burst's count of two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2300));
        assertNull(ReflectionHelpers.getField(view, "takeShotListener"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNotNull(ReflectionHelpers.getField(view, "takeShotListener"));
        frame(camera.getWindow().getDecorView());
        for (int i = 0; i < 40 && count() < 5; i++) Thread.sleep(50);
        assertEquals(5, count());
    }

    /** What the GL thread's onSurfaceCreated leaves behind (input filter, camera texture); then the camera opens into it. */
    private static void surfaceReady(CameraActivity camera) throws Exception {
        PhotoCameraView view = camera.findViewById(R.id.gl_surface_view);
        ReflectionHelpers.setField(view, "cameraInputFilter", new CameraInputFilter(camera));
        ReflectionHelpers.setField(view, "surfaceTexture", new SurfaceTexture(1));
        view.openCamera();
        // openCamera does not block; polling the controller's session field for up to two seconds
        // returns once a capture session exists, which recording needs.
        for (int i = 0; i < 40 && ReflectionHelpers.getField(CameraController.getInstance(), "session") == null; i++) idle(50);
    }

    private static void open(CameraActivity camera, ModuleType type) throws Exception {
        camera.startModule(type);
        idle(10);
        frame(camera.getWindow().getDecorView());
        // After the frame, 450 ms lets the module switch finish, as in the video part of the test.
        idle(450);
    }

    /** Opens the time-lapse bar with its button and taps one of its ticks; the bar reports the pick when drawn. */
    private static void slide(CameraActivity camera, int button, int tick, int ticks) throws Exception {
        camera.findViewById(button).performClick();
        idle(10);
        TimeLapseSeekBar bar = camera.findViewById(R.id.time_lapse_seek_bar);
        // The ticks are spread between two 32 dp paddings, so tick t of n lies at pad + (width −
        // 2·pad)·t/(n−1); for a 720 px bar with a 64 px pad, tick 1 of 7 sits at 64 + 592/6 ≈
        // 162.7.
        int pad = DensityUtils.dp2px(camera, 32);
        float x = pad + (bar.getWidth() - 2 * pad) * tick / (float) (ticks - 1);
        long now = SystemClock.uptimeMillis();
        // The down and up events share one x, so the tap lands on a single tick.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 10, 0));
        idle(10);
        // Drawing onto a throwaway bitmap makes the bar report the pick; the height is at least 1
        // because createBitmap rejects a zero height.
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), Math.max(1, bar.getHeight()), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void videoShortVideoAndTimeLapseRules() throws Exception {
        // Recording needs RECORD_AUDIO, so it is granted before the camera screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        CameraActivity camera = CameraProJobsTest.freshCamera();
        // Video: the shutter records into the save folder; a second press stops and tells the gallery.
        camera.findViewById(R.id.switch_video_btn).performClick();
        idle(10);
        frame(camera.getWindow().getDecorView()); // the module switch waits for a GL frame
        idle(450);
        assertEquals(VideoModule.class, camera.getCurrentModule().getClass());
        surfaceReady(camera);
        camera.findViewById(R.id.shutter_btn).performClick();
        idle(100);
        assertTrue(CameraController.getInstance().isRecording());
        // The output path's folder must be the save folder and its file an .mp4; after the stop,
        // the gallery's newest entry must be this same path.
        String path = CameraController.getInstance().createOutputPath(false);
        assertEquals(CameraPreferences.getInstance().getSavePath(), new File(path).getParent());
        assertTrue(path.endsWith(".mp4"));
        idle(600);
        camera.findViewById(R.id.shutter_btn).performClick();
        idle(100);
        assertFalse(CameraController.getInstance().isRecording());
        assertEquals(path, MediaDbManager.getInstance().getAllImagesByTime().get(0).getPath());

        // Short video: the length button steps 15 s, 30 s, 60 s, off; the recording clock stops at that length.
        CameraPreferences.getInstance().setShortVideoDuration(15);
        open(camera, ModuleType.SHORT_VIDEO);
        TextView length = camera.findViewById(R.id.short_video_duration);
        VideoTimeView clock = camera.findViewById(R.id.recording_time_view);
        // From 15 s, one click steps to 30 s, which the clock takes as a 30000 ms limit; the next
        // two clicks pass through 60 s to off.
        length.performClick();
        assertEquals("30s", length.getText().toString());
        assertEquals(30000, (int) ReflectionHelpers.getField(clock, "maxTime"));
        length.performClick();
        length.performClick();
        // Off is stored as Integer.MAX_VALUE, so the clock's limit is never reached.
        assertEquals(Integer.MAX_VALUE, CameraPreferences.getInstance().getShortVideoDuration());
        assertEquals(Integer.MAX_VALUE, (int) ReflectionHelpers.getField(clock, "maxTime"));

        // Time-lapse: from auto (4X, unlimited), pick 5 minutes, then 30X; the prompt tells the clip's length.
        open(camera, ModuleType.TIME_LAPSE);
        assertEquals(TimeLapseModule.class, camera.getCurrentModule().getClass());
        // Auto resets the speed to 4X and the length to unlimited before the picks.
        camera.findViewById(R.id.time_lapse_auto_btn).performClick();
        // The prompt's second child holds the text that ends with the clip length.
        TextView prompt = (TextView) ((ViewGroup) camera.findViewById(R.id.time_lapse_prompt)).getChildAt(1);
        slide(camera, R.id.time_lapse_duration_btn, 1, 7); // the ticks are ∞, 5, 10, 15, 30, 60, 120 minutes
        assertEquals("5", CameraPreferences.getInstance().getTimeLapseDuration());
        // 5 minutes at 4X gives 300 / 4 = 75 seconds, shown as 1.2 min.
        assertTrue(prompt.getText().toString().endsWith(": 1.2 min")); // 5 min at 4X
        slide(camera, R.id.time_lapse_speed_btn, 2, 8); // 4X, 15X, 30X, ...
        // The speed is stored as a frame-interval string, and the 30X tick stores "1000".
        assertEquals("1000", CameraPreferences.getInstance().getTimeLapseFrameInterval());
        // 5 minutes at 30X gives 300 / 30 = 10 seconds.
        assertTrue(prompt.getText().toString().endsWith(": 10 sec")); // 5 min at 30X
        assertEquals(30f, ((VideoTimeView) camera.findViewById(R.id.recording_time_view)).getTimeLapseSeconds(), 0.01f);
        // Recording stops by itself after the 5 minutes.
        surfaceReady(camera);
        idle(600);
        camera.findViewById(R.id.shutter_btn).performClick();
        idle(100);
        assertTrue(CameraController.getInstance().isRecording());
        // Advancing the main looper's clock by four minutes leaves the recording running; the
        // fifth minute reaches the picked length, recording stops, and the clip enters the gallery
        // as an .mp4.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertTrue(CameraController.getInstance().isRecording());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertFalse(CameraController.getInstance().isRecording());
        assertTrue(MediaDbManager.getInstance().getAllImagesByTime().get(0).getPath().endsWith(".mp4"));
    }
}
