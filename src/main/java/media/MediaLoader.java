/*
 * Builds an ImageEntity for every image and video row MediaStore returns and gives the combined
 * list to MediaDbManager.syncImages. Work queued through sync and loadMedia runs in queue order on
 * one background thread, so the events loadMedia posts always follow those of its sync. init
 * registers an observer on the image collection that calls loadMedia on every change, and release
 * unregisters it. The observer field keeps repeated init or release calls harmless.
 */
package media;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.lb.library.ActivityMonitor;
import com.prisario.photoeditor.gallery.entity.ImageEntity;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.gallery.db.MediaDbManager;
import app.gallery.event.DataChangeEvent;
import app.gallery.event.ImageDataChangeEvent;
import event.AlbumChangedEvent;
import event.PhotoChangedEvent;

/**
 * Reads the device's photos and videos from MediaStore and syncs them into the gallery database
 * ({@link MediaDbManager}) on a background thread, then tells the screens through the bus.
 */
public class MediaLoader {

    /**
     * Created together with the class, so getInstance needs no locking.
     */
    private static final MediaLoader sInstance = new MediaLoader();
    /**
     * A single worker keeps syncs and posts in the order they were queued; two quick changes give
     * two full syncs, one after the other.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final List<DataListener> mListeners = new ArrayList<>();
    /**
     * Non-null only between init and release.
     */
    private ContentObserver mObserver;

    /** A screen that stays registered while it shows media state (the old camera's settings). */
    public interface DataListener {
    }

    public static MediaLoader getInstance() {
        return sInstance;
    }

    public void addListener(DataListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(DataListener listener) {
        mListeners.remove(listener);
    }

    /** Starts a sync in the background; screens reload when it posts its events. */
    public void sync() {
        // Both events are posted from the worker thread only after syncNow returns, so subscribers
        // see a finished database.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                syncNow();
                EventBus.getDefault().post(new DataChangeEvent());
                EventBus.getDefault().post(ImageDataChangeEvent.create(0));
            }
        });
    }

    /** Copies MediaStore's photos and videos into the gallery database on the calling thread. */
    public void syncNow() {
        // Needs ActivityMonitor to hold the application already. The call blocks through both
        // queries and the database sync, so a main-thread caller waits for all of it.
        Context context = ActivityMonitor.getInstance().getApplication();
        List<ImageEntity> list = new ArrayList<>();
        query(context.getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, list);
        // Both queries append to one list, images first, so every image comes before every video.
        query(context.getContentResolver(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, list);
        // Whatever the queries found goes to the database, even an empty list when both failed.
        MediaDbManager.getInstance().syncImages(list);
    }

    /**
     * Sync for the camera screens: once it is done they are told through the camera's album and
     * photo events.
     */
    public void loadMedia() {
        sync();
        // Queued right after the sync task, so on the single worker these posts come after its
        // DataChangeEvent and ImageDataChangeEvent.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(AlbumChangedEvent.create(0));
                EventBus.getDefault().post(new PhotoChangedEvent());
            }
        });
    }

    /** Watches MediaStore while the camera screen lives, so pictures added elsewhere show up. */
    public void init(Context context) {
        if (mObserver == null) {
            // The handler runs onChange on the main thread, where it only queues work; queries and
            // database writes stay on the worker.
            mObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
                @Override
                public void onChange(boolean selfChange) {
                    loadMedia();
                }
            };
            // Passing true also reports changes below this URI, such as a single image's row. Only
            // images are watched, so a new video on its own triggers nothing.
            context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mObserver);
        }
    }

    public void release(Context context) {
        if (mObserver != null) {
            context.getContentResolver().unregisterContentObserver(mObserver);
            mObserver = null;
        }
    }

    private static void query(ContentResolver resolver, Uri uri, int mediaType, List<ImageEntity> out) {
        Cursor c = null;
        try {
            // A null projection returns every column, so the helpers below must cope with columns
            // that are absent and fall back to null or 0.
            c = resolver.query(uri, null, null, null, null);
            if (c == null) return;
            // If a RuntimeException stops the loop partway, rows already added stay in the list
            // and the rest are left out.
            while (c.moveToNext()) {
                String path = getString(c, MediaStore.MediaColumns.DATA);
                // Rows without a file path are skipped.
                if (path == null) continue;
                File file = new File(path);
                ImageEntity e = new ImageEntity();
                e.setId(getLong(c, MediaStore.MediaColumns._ID));
                e.setPath(path);
                e.setMediaType(mediaType);
                String parent = file.getParent();
                long bucketId = getLong(c, "bucket_id");
                // When bucket_id is 0 or absent, the id becomes the hash of the lower-cased parent
                // path, so one folder gets one id whatever its letter case; with no parent it is
                // 0. A long bucket id is narrowed to int.
                e.setBucketId(bucketId != 0 ? (int) bucketId : (parent == null ? 0 : parent.toLowerCase().hashCode()));
                String bucketName = getString(c, "bucket_display_name");
                // A missing bucket name falls back to the parent folder's own name, or to an empty
                // string when there is no parent.
                e.setBucketName(bucketName != null ? bucketName : (file.getParentFile() == null ? "" : file.getParentFile().getName()));
                long date = getLong(c, "datetaken");
                // When datetaken is 0 or absent, DATE_MODIFIED is used instead; it is in seconds,
                // so it is multiplied by 1000 to give milliseconds like datetaken (12 becomes
                // 12000).
                if (date == 0) date = getLong(c, MediaStore.MediaColumns.DATE_MODIFIED) * 1000;
                e.setDateTaken(date);
                e.setSize(getLong(c, MediaStore.MediaColumns.SIZE));
                // Size, dimensions, orientation, duration and location all read as 0 when their
                // column is missing or null.
                e.setWidth((int) getLong(c, MediaStore.MediaColumns.WIDTH));
                e.setHeight((int) getLong(c, MediaStore.MediaColumns.HEIGHT));
                e.setOrientation((int) getLong(c, "orientation"));
                e.setDuration(getLong(c, "duration"));
                e.setLatitude(getDouble(c, "latitude"));
                e.setLongitude(getDouble(c, "longitude"));
                out.add(e);
            }
        } catch (RuntimeException ignored) {
            // no media permission yet: nothing to sync
        } finally {
            // Closes the cursor on every exit, including after a caught exception; a null cursor
            // has already returned.
            if (c != null) c.close();
        }
    }

    private static String getString(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        // getColumnIndex gives -1 for an unknown column, which becomes null here.
        return i < 0 ? null : c.getString(i);
    }

    private static long getLong(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        // Absent columns and SQL NULL both read as 0, so a caller cannot tell them apart from a
        // stored 0.
        return i < 0 || c.isNull(i) ? 0 : c.getLong(i);
    }

    private static double getDouble(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? 0 : c.getDouble(i);
    }
}
