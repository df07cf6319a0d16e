/*
 * Helpers shared by the gallery tests: reflection access to private fields, fresh() to reset the
 * app's singletons and wrap Robolectric's media provider, add() to insert a MediaStore row and
 * write a matching JPEG, sync() to run the MediaLoader and wait for it, and view lookup and wait
 * helpers. Call fresh() before add(), since add's insert and query go through the provider that
 * fresh registers, which filters each table's query results. The wait in sync() is complete only
 * when mExecutor runs its tasks one at a time in the order given, as a single-thread executor
 * does.
 */
package com.prisario.photoeditor.gallery;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.lb.library.ActivityMonitor;
import com.prisario.photoeditor.gallery.receiver.DataChangeReceiver;
import com.prisario.photoeditor.utils.ForegroundReceiverHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import app.gallery.db.MediaDbManager;
import media.MediaLoader;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test media for the gallery tests: MediaStore rows with small real files, each served by its own
 * table as on a device (Robolectric's MediaStore serves every row in every table), and the app's
 * singletons set to this test's app as in a fresh process.
 */
final class GalleryVideoMedia {

    private GalleryVideoMedia() {
    }

    /**
     * Writes a field by name; a null target writes a static field. getDeclaredField looks only at
     * the given class and not at its superclasses, so type must be the class that declares the
     * field.
     */
    static void set(Object target, Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /**
     * Reads a field the same way; sync uses it to reach MediaLoader's private executor.
     */
    static Object get(Object target, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /** The app as a fresh process has it, with storage allowed. */
    static Application fresh() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (ActivityMonitor.getInstance().getApplication() != app) {
            // An earlier test's app is still held: redo what App.onCreate does with this one.
            set(ActivityMonitor.getInstance(), ActivityMonitor.class, "mApplication", null);
            ActivityMonitor.getInstance().init(app);
            ActivityMonitor.getInstance().addCallback(new ForegroundReceiverHelper());
        }
        set(null, MediaDbManager.class, "sInstance", null);
        set(null, DataChangeReceiver.class, "instance", null);
        // Grants the storage permissions of both the older and the newer media model, so the
        // gallery's permission checks pass at any SDK level the test runs on.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        // Keeps the provider Robolectric already registered for "media", so every call of the
        // wrapper below can be forwarded to it.
        final ContentProvider media = app.getContentResolver().acquireContentProviderClient("media").getLocalContentProvider();
        // Registering again under "media" replaces the provider the resolver uses; only query
        // changes anything, and every other call forwards unchanged.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                Cursor c = media.query(uri, projection, selection, args, order);
                // The table is told from the uri path: "/video/" keeps rows whose MIME type starts
                // with video/, "/images/" keeps image/. For example a video/mp4 row is dropped
                // from an images query.
                String kind = uri.getPath().contains("/video/") ? "video/" : uri.getPath().contains("/images/") ? "image/" : null;
                int mime = c == null ? -1 : c.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE);
                // Other tables, a null cursor, or a cursor with no MIME column are returned as
                // they are.
                if (kind == null || mime < 0) return c;
                MatrixCursor out = new MatrixCursor(c.getColumnNames());
                while (c.moveToNext()) {
                    // String.valueOf turns a null MIME type into "null", which matches neither
                    // kind, so such rows are dropped.
                    if (!String.valueOf(c.getString(mime)).startsWith(kind)) continue;
                    Object[] row = new Object[c.getColumnCount()];
                    for (int i = 0; i < row.length; i++) {
                        int type = c.getType(i);
                        // Each value is copied with its own type, so integers stay Long, reals
                        // Double and nulls null; every other type goes through getString.
                        row[i] = type == Cursor.FIELD_TYPE_INTEGER ? (Object) c.getLong(i) : type == Cursor.FIELD_TYPE_FLOAT
                                ? (Object) c.getDouble(i) : type == Cursor.FIELD_TYPE_NULL ? null : c.getString(i);
                    }
                    out.addRow(row);
                }
                // The source cursor is closed here because only the copy leaves this method.
                c.close();
                return out;
            }

            @Override
            public String getType(Uri uri) {
                return media.getType(uri);
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return media.insert(uri, values);
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return media.delete(uri, selection, args);
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return media.update(uri, values, selection, args);
            }
        });
        return app;
    }

    /** Adds a photo or video to MediaStore and writes its file (a small JPEG: only the player reads videos). */
    static String add(Application app, boolean video, String folder, String name, int color, long taken) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, video ? "video/mp4" : "image/jpeg");
        values.put(MediaStore.MediaColumns.DATE_TAKEN, taken);
        values.put(MediaStore.MediaColumns.SIZE, 100);
        values.put(MediaStore.MediaColumns.WIDTH, 40);
        values.put(MediaStore.MediaColumns.HEIGHT, 30);
        // Videos get a 3000 ms duration, which the video test shows as 0:03; photos get 0.
        values.put("duration", video ? 3000 : 0);
        Uri row = app.getContentResolver().insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        String path;
        try (Cursor c = app.getContentResolver().query(row, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            c.moveToFirst();
            path = c.getString(0);
        }
        File file = new File(path);
        // The folder is created first, since FileOutputStream needs its parent directory to exist.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return path;
    }

    /** Runs the gallery's MediaStore sync and waits for it. */
    static void sync() throws Exception {
        // sync queues its work on mExecutor and returns; the empty task submitted after it is
        // waited on for at most 10 seconds, and get throws TimeoutException beyond that.
        MediaLoader.getInstance().sync();
        ((ExecutorService) get(MediaLoader.getInstance(), MediaLoader.class, "mExecutor")).submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get(10, TimeUnit.SECONDS);
    }

    /** The first RecyclerView under the view whose adapter is of the type, or null. */
    static androidx.recyclerview.widget.RecyclerView recycler(android.view.View view, Class<?> adapter) {
        // Depth first: the view itself is tested before its children, and children in order, so
        // the first match in layout order wins.
        if (view instanceof androidx.recyclerview.widget.RecyclerView
                && adapter.isInstance(((androidx.recyclerview.widget.RecyclerView) view).getAdapter())) {
            return (androidx.recyclerview.widget.RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                androidx.recyclerview.widget.RecyclerView found = recycler(((android.view.ViewGroup) view).getChildAt(i), adapter);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Lets background loads and the main looper run until the condition holds (or about 5 s pass). */
    static boolean settle(Callable<Boolean> until) throws Exception {
        // 100 rounds of an idle and a 50 ms sleep give about 5 s; the condition is checked right
        // after each idle, so one that already holds returns true without any sleep, and false
        // means time ran out.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (until.call()) return true;
            Thread.sleep(50);
        }
        return false;
    }
}
