/*
 * Exercises MediaDbManager under Robolectric. The before method clears the ActivityMonitor,
 * MediaDbManager and GallerySettings singletons by reflection, so each test gets a new manager
 * built against its own Application. add inserts a plain image row, latestShot waits for
 * ThreadPools' asynchronous lookup, and paths and names reduce results to comparable lists. The
 * tests cover the newest-item rule through trash and restore, hidden albums, favourites, covers,
 * album order, and keeping an address through a sync.
 */
package app.gallery.db;

import android.app.Application;

import com.lb.library.ActivityMonitor;
import com.prisario.photoeditor.gallery.entity.GroupEntity;
import com.prisario.photoeditor.gallery.entity.ImageEntity;
import com.prisario.photoeditor.gallery.util.FileUtils;
import com.prisario.photoeditor.gallery.util.GalleryConfig;
import com.prisario.photoeditor.gallery.util.GallerySettings;
import com.prisario.photoeditor.gallery.util.StoragePaths;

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
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import app.camera.PhotoSaver;
import app.camera.ThreadPools;
import storage.AppContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The gallery database rules the camera thumbnail, trash, favourites and album screens rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MediaDbManagerTest {

    private Application app;
    private MediaDbManager db;

    @Before
    public void freshGallery() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The singletons keep the app of the first test: start each test with this one.
        set(ActivityMonitor.getInstance(), ActivityMonitor.class, "mApplication", null);
        // The monitor is reinitialised before the manager is recreated on the next lines, so the
        // new manager is built after the monitor holds this Application.
        ActivityMonitor.getInstance().init(app);
        set(null, MediaDbManager.class, "sInstance", null);
        set(null, GallerySettings.class, "sInstance", null);
        db = MediaDbManager.getInstance();
    }

    private static void set(Object target, Class<?> type, String name, Object value) throws Exception {
        // getDeclaredField finds private fields declared on that exact class. A null target is
        // used for static fields.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    private ImageEntity add(String path, int bucketId, long time) {
        ImageEntity e = new ImageEntity();
        e.setPath(path);
        e.setBucketId(bucketId);
        // The bucket name is the parent folder, so "/sdcard/Pictures/Trip/t.jpg" gives "Trip", the
        // name queryAlbumList later reports. Every row gets media type 1.
        e.setBucketName(new File(path).getParentFile().getName());
        e.setDateTaken(time);
        e.setMediaType(1);
        db.insertImage(e);
        return e;
    }

    /** What the camera screen's thumbnail shows: ThreadPools hands the path to its listener. */
    private static String latestShot() throws Exception {
        // A one-slot queue carries the path from the listener's thread. String.valueOf turns a
        // null path into "null", because ArrayBlockingQueue rejects null.
        final BlockingQueue<String> result = new ArrayBlockingQueue<>(1);
        ThreadPools.loadLatestPhotoPath(new ThreadPools.LoadEndListener() {
            @Override
            public void onLoadEnd(String path) {
                result.add(String.valueOf(path));
            }
        });
        // Returns null if the listener has not fired within 10 seconds, which then fails the
        // comparing assertion.
        return result.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void cameraThumbnailIsTheNewestItemOutsideTheTrash() throws Exception {
        String folder = AppContext.getStoragePath();
        String photo = folder + "/IMG_1.jpg";
        String video = folder + "/VID_2.mp4";
        PhotoSaver.insertImageEntity(app, photo, 1, 40, 30, 0, 1000, 0);
        PhotoSaver.insertImageEntity(app, video, 3, 40, 30, 5000, 2000, 0);
        // This row is newer (3000) than both app items but lies outside the app's storage folder,
        // and the thumbnail is still expected to be the video.
        add("/sdcard/Pictures/Other/c.jpg", 7, 3000);
        assertEquals(video, latestShot());
        assertEquals(Collections.singletonList(video), paths(db.getVideos()));

        ImageEntity trashed = db.getVideos().get(0);
        // Trashing gives the row a new path. The thumbnail falls back to the photo, two visible
        // items remain (the photo and c.jpg), and the original path stays recorded.
        db.moveToTrash(trashed, "/sdcard/.trash/VID_2.mp4");
        assertEquals(photo, latestShot());
        assertEquals(2, db.countVisibleImages());
        assertEquals(Collections.singletonList("/sdcard/.trash/VID_2.mp4"), paths(db.getTrashImages()));
        assertEquals(video, db.getOriginalPath("/sdcard/.trash/VID_2.mp4"));

        // Restoring by the trash path puts the video back as the newest item and empties the trash
        // list.
        db.restoreFromTrash("/sdcard/.trash/VID_2.mp4");
        assertEquals(video, latestShot());
        assertTrue(db.getTrashImages().isEmpty());
    }

    @Test
    public void excludedFavouriteCoverAndOrderOfAlbums() throws Exception {
        ImageEntity cam1 = add("/sdcard/DCIM/Camera/1.jpg", 1, 1000);
        add("/sdcard/DCIM/Camera/2.jpg", 1, 2000);
        ImageEntity trip = add("/sdcard/Pictures/Trip/t.jpg", 2, 3000);
        add("/sdcard/Pictures/Old/o.jpg", 3, 500);
        add("/sdcard/Pictures/New/n.jpg", 4, 4000);
        // Created under the app's album path as "Album 1". It is hidden below, yet newAlbumName
        // still skips to "Album 2".
        add(StoragePaths.getAlbumPath() + "Album 1/x.jpg", 5, 100);

        // Excluded albums leave the timeline and the album list, but still open, and their names stay taken.
        db.setFolderHidden(2, true);
        db.setFolderHidden(5, true);
        assertFalse(paths(db.getAllImagesByTime()).contains(trip.getPath()));
        assertEquals(Collections.singletonList(trip.getPath()), paths(db.getImagesInBucket(2)));
        assertEquals("Album 2", FileUtils.newAlbumName(app));

        db.setFavorite(Collections.singletonList(cam1), true);
        // The group with id 2 named "fav" lists favourites, and only cam1 was marked.
        assertEquals(Collections.singletonList(cam1.getPath()), paths(db.getImages(new GroupEntity(2, "fav"), 0)));

        // Albums newest first; a chosen cover that is gone falls back to the newest item.
        List<GroupEntity> albums = db.queryAlbumList();
        // Trip (bucket 2) and Album 1 (bucket 5) are hidden. The rest are ordered by their newest
        // item: New 4000, Camera 2000, Old 500.
        assertEquals(Arrays.asList("New", "Camera", "Old"), names(albums));
        GroupEntity camera = albums.get(1);
        assertEquals(2, camera.getImageCount());
        File cover = new File(app.getFilesDir(), "cover.jpg");
        assertTrue(cover.createNewFile());
        db.saveAlbumCover(camera, cover.getAbsolutePath());
        assertEquals(cover.getAbsolutePath(), db.queryAlbumList().get(1).getCoverPath());
        assertTrue(cover.delete());
        // Once the chosen cover file is deleted, Camera's cover falls back to its newest item,
        // 2.jpg at 2000.
        assertEquals("/sdcard/DCIM/Camera/2.jpg", db.queryAlbumList().get(1).getCoverPath());

        // The user's own order, albums never placed last.
        GallerySettings.getInstance().setSortMode(GalleryConfig.SORT_CUSTOM);
        // Only Old and Camera are placed, so New, never placed, comes after them.
        db.saveAlbumOrder(Arrays.asList(albums.get(2), albums.get(1)));
        assertEquals(Arrays.asList("Old", "Camera", "New"), names(db.queryAlbumList()));

        // A picture inserted as favourite with the camera's address keeps both, also through a sync.
        ImageEntity shot = new ImageEntity();
        shot.setPath("/sdcard/Pictures/Old/f.jpg");
        shot.setBucketId(3);
        shot.setAddress("Paris");
        db.insertImages(Collections.singletonList(shot), true, false);
        ImageEntity synced = new ImageEntity();
        synced.setPath(shot.getPath());
        synced.setBucketId(3);
        db.syncImages(Collections.singletonList(synced));
        ImageEntity stored = db.getImages(new GroupEntity(2, "fav"), 0).get(0);
        assertEquals(shot.getPath(), stored.getPath());
        assertEquals("Paris", stored.getAddress());
        // The group with id 6 named by the address lists the items recorded with that address.
        assertEquals(Collections.singletonList(shot.getPath()), paths(db.getImages(new GroupEntity(6, "Paris"), 0)));
    }

    private static List<String> paths(List<ImageEntity> list) {
        List<String> paths = new ArrayList<>();
        for (ImageEntity e : list) paths.add(e.getPath());
        return paths;
    }

    private static List<String> names(List<GroupEntity> list) {
        List<String> names = new ArrayList<>();
        for (GroupEntity g : list) names.add(g.getName());
        return names;
    }
}
