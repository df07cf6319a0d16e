/*
 * Inserts image rows into Robolectric's MediaStore, runs the gallery's MediaLoader sync and checks
 * the gallery database it fills: the order by time, the fallbacks for a missing date taken and
 * bucket id, and the copied columns. A second sync, after a favourite, a trash move and an outside
 * deletion, must drop only the row deleted outside while keeping the favourite flag and the trash
 * entry. Each test resets the ActivityMonitor and MediaDbManager singletons so no state crosses
 * tests.
 */
package media;

import android.app.Application;
import android.content.ContentValues;
import android.net.Uri;
import android.database.Cursor;
import android.provider.MediaStore;

import com.lb.library.ActivityMonitor;
import com.prisario.photoeditor.gallery.entity.ImageEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import app.gallery.db.MediaDbManager;
import folder.FolderIdResolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The gallery's copy of MediaStore, synced from the rows MediaStore serves. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MediaLoaderTest {

    private Application app;

    @Before
    public void freshGallery() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The singletons keep the app of the first test: start each test with this one.
        set(ActivityMonitor.getInstance(), ActivityMonitor.class, "mApplication", null);
        ActivityMonitor.getInstance().init(app);
        set(null, MediaDbManager.class, "sInstance", null);
    }

    /**
     * Sets a private field by reflection; target is null for a static field.
     */
    private static void set(Object target, Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /**
     * taken, bucketId and latitude are boxed so a row can leave them null; size and dimensions are
     * fixed at 10 and 40 by 30.
     */
    private Uri insert(Uri table, String folder, String name, Long taken, long modified, Long bucketId, Double latitude) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.DATE_TAKEN, taken);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, modified);
        values.put("bucket_id", bucketId);
        values.put(MediaStore.MediaColumns.SIZE, 10);
        values.put(MediaStore.MediaColumns.WIDTH, 40);
        values.put(MediaStore.MediaColumns.HEIGHT, 30);
        values.put("latitude", latitude);
        return app.getContentResolver().insert(table, values);
    }

    /** The file MediaStore gave the row. */
    private String path(Uri row) {
        try (Cursor c = app.getContentResolver().query(row, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            // moveToFirst fails the test if the row is gone.
            assertTrue(c.moveToFirst());
            return c.getString(0);
        }
    }

    /** Runs a sync and waits for it: the loader's one worker runs a task queued behind it after it. */
    private static void sync() throws Exception {
        MediaLoader.getInstance().sync();
        // get on the no-op task's future throws after 10 seconds, so a sync that never ends fails
        // the test.
        Field field = MediaLoader.class.getDeclaredField("mExecutor");
        field.setAccessible(true);
        ((ExecutorService) field.get(MediaLoader.getInstance())).submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get(10, TimeUnit.SECONDS);
    }

    @Test
    public void syncCopiesRowsAndKeepsWhatTheGalleryAdded() throws Exception {
        // Robolectric's MediaStore serves every row for the image and the video table alike, so
        // this looks at images only.
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // a carries every optional column, so its bucket id, latitude and width show what sync
        // copies as is.
        Uri camera = insert(images, "DCIM/Camera", "a.jpg", 3000L, 3, 111L, 1.5);
        // No bucket id or date taken: the folder and the modification time stand in.
        Uri trip = insert(images, "Pictures/Trip", "b.jpg", null, 5, null, null);
        Uri shot = insert(images, "DCIM/Camera", "c.jpg", 4000L, 4, 111L, null);
        sync();

        MediaDbManager db = MediaDbManager.getInstance();
        List<ImageEntity> all = db.getAllImagesByTime();
        // Newest first: b at 5000 (its fallback), c at 4000, a at 3000.
        assertEquals(Arrays.asList(path(trip), path(shot), path(camera)), paths(all));
        ImageEntity b = all.get(0), c = all.get(1), a = all.get(2);
        // b had no date taken, so its modification time of 5 seconds becomes 5000 ms.
        assertEquals(5000L, b.getDateTaken());
        // b had no bucket id, so it gets the id FolderIdResolver makes from its parent folder.
        assertEquals(FolderIdResolver.getFolderId(new File(b.getPath()).getParent()), b.getBucketId());
        assertEquals(111, a.getBucketId());
        assertEquals(1.5, a.getLatitude(), 0);
        assertEquals(40, a.getWidth());

        // The user favours a and trashes c (its file leaves MediaStore); b is deleted elsewhere.
        // The next sync drops only b.
        db.setFavorite(Collections.singletonList(a), true);
        // c's MediaStore row is deleted below as well, the way its file would leave MediaStore on
        // a move to trash.
        db.moveToTrash(c, "/sdcard/.trash/c.jpg");
        app.getContentResolver().delete(trip, null, null);
        app.getContentResolver().delete(shot, null, null);
        // After this sync only a is left and it is still a favourite, so sync keeps the flags the
        // gallery set; c stays in the trash under its new path.
        sync();
        all = db.getAllImagesByTime();
        assertEquals(Collections.singletonList(a.getPath()), paths(all));
        assertTrue(all.get(0).isFavorite());
        assertEquals(Collections.singletonList("/sdcard/.trash/c.jpg"), paths(db.getTrashImages()));
    }

    private static List<String> paths(List<ImageEntity> list) {
        List<String> paths = new ArrayList<>();
        for (ImageEntity e : list) paths.add(e.getPath());
        return paths;
    }
}
