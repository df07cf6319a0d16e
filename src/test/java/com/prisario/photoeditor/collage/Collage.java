/*
 * Shared helpers for the collage tests and those of the new editor. They register a small
 * images-only content provider under the MediaStore authority and set up the device. They also
 * write photos with matching rows, start the app to home, open a picker and pick two photos, and
 * poll until background work finishes. Media.rows is one static list shared by photo(), the app's
 * inserts and every query, so tests usually call device, then photo, then home or pickTwo, then
 * until and saved.
 */
package com.prisario.photoeditor.collage;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.AppStart;
import com.prisario.photoeditor.activity.MainActivity;
import com.prisario.photoeditor.activity.PictureSelectActivity;
import com.prisario.photoeditor.activity.WelcomeActivity;
import com.prisario.photoeditor.utils.ResourcePaths;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import media.MediaLoader;

import photo.selfie.beauty.candy.camera.R;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the collage tests (and the NEW editor's) share: a small MediaStore that keeps image rows apart from video rows
 * (Robolectric's own serves every row for both tables), pictures on the device, the app started
 * to home, and a clock that runs until background work is done.
 */
public final class Collage {

    /** The images table: rows the tests and the app insert, served back by their URI. */
    public static class Media extends ContentProvider {
        /**
         * Static, because Robolectric creates the provider instance itself; photo() adds rows here
         * directly, and row() searches them.
         */
        static final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            rows.clear();
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            String[] columns = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.WIDTH,
                    MediaStore.MediaColumns.HEIGHT, MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.MediaColumns.MIME_TYPE};
            MatrixCursor cursor = new MatrixCursor(columns);
            // Any URI whose path lacks /images/, such as the video table, gets an empty cursor
            // with the same columns. Image URIs get every row, whatever the projection, selection
            // or sort.
            if (!uri.getPath().contains("/images/")) return cursor;
            for (int i = 0; i < rows.size(); i++) {
                ContentValues v = rows.get(i);
                // The _ID is the row's 1-based list position; for example, the second row gets 2,
                // the same id insert appends to its URI.
                cursor.addRow(new Object[]{i + 1, v.get(columns[1]), v.get(columns[2]), v.get(columns[3]), v.get(columns[4]), v.get(columns[5])});
            }
            return cursor;
        }

        /** The row MediaStore holds for the file, or null. */
        public static ContentValues row(String path) {
            for (ContentValues v : rows) {
                // Linear search on DATA, so path must not be null; if a file was added twice, the
                // first row wins.
                if (path.equals(v.getAsString(MediaStore.MediaColumns.DATA))) return v;
            }
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // The id is the list size after adding; for example, the third row gives the URI with
            // /3 appended.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** GL on, free space on the storage, the small MediaStore in place. */
    public static void device(Application app) {
        ConfigurationInfo gles = new ConfigurationInfo();
        gles.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(ResourcePaths.ROOT_PATH, 100000, 100000, 100000);
        // Registering the provider runs its onCreate, which empties the static rows, so photos
        // must be added after device().
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        try {
            // The singletons keep the app of an earlier test: start with this one.
            Field monitor = com.lb.library.ActivityMonitor.class.getDeclaredField("mApplication");
            // The fields are private, hence reflection. Nulling mApplication lets init take this
            // app, and nulling the static sInstance makes MediaDbManager build a new instance on
            // next use.
            monitor.setAccessible(true);
            monitor.set(com.lb.library.ActivityMonitor.getInstance(), null);
            com.lb.library.ActivityMonitor.getInstance().init(app);
            Field db = app.gallery.db.MediaDbManager.class.getDeclaredField("sInstance");
            db.setAccessible(true);
            db.set(null, null);
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails setup with IllegalStateException instead of leaving
            // a stale singleton.
            throw new IllegalStateException(e);
        }
    }

    /** A photo of the given size in the folder, as a row of MediaStore; returns its path. */
    public static String photo(String folder, String name, int width, int height, int color, long modified) throws Exception {
        File file = new File(new File(android.os.Environment.getExternalStorageDirectory(), folder), name);
        // The folder sits under the external storage root and is created on first use.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Always PNG at quality 100, whatever the name's extension; no MIME_TYPE is put in the
            // row, so queries return null in that column.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.WIDTH, width);
        values.put(MediaStore.MediaColumns.HEIGHT, height);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, modified);
        // Added straight to the list, bypassing insert, so the photo is visible to the next query
        // without any URI being returned.
        Media.rows.add(values);
        return file.getAbsolutePath();
    }

    /** Starts the app from the launcher to home, as a user who allows everything. */
    public static MainActivity home(Application app) throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, WelcomeActivity.class.getName());
        return (MainActivity) AppStart.land(app, intent);
    }

    /** The gallery copies MediaStore (as the gallery and camera screens do); the screens hear of it. */
    static void syncMedia() throws Exception {
        MediaLoader.getInstance().sync();
        Field field = MediaLoader.class.getDeclaredField("mExecutor");
        field.setAccessible(true);
        ((ExecutorService) field.get(MediaLoader.getInstance())).submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get(10, TimeUnit.SECONDS);
    }

    /** Lets the clock and the background threads run until the condition holds (or 10 s pass). */
    public static boolean until(Check check) throws Exception {
        for (int i = 0; i < 200; i++) {
            // Each round advances the looper 100 ms of virtual time, checks, then sleeps 50 ms of
            // real time for background threads. So 200 rounds give 20 s of looper time and about
            // 10 s of wall time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (check.ok()) return true;
            Thread.sleep(50);
        }
        // Returns false instead of throwing, so callers wrap it in assertTrue.
        return false;
    }

    public interface Check {
        boolean ok() throws Exception;
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    /** The picker a home button opens, its two photos tapped, then "next": the picker, which has started the editor. */
    static PictureSelectActivity pickTwo(MainActivity home, int button) throws Exception {
        home.findViewById(button).performClick();
        // The picker is built by hand from the intent the home button sent.
        PictureSelectActivity picker = start(PictureSelectActivity.class, shadowOf(home).getNextStartedActivity());
        // Runs only after the picker exists, so the picker is present to hear of the copied rows.
        syncMedia();
        RecyclerView all = (RecyclerView) field(picker, "mAllImageRecyclerView");
        // Needs exactly two photos in MediaStore; with any other count, until returns false and
        // the assert fails.
        assertTrue(until(() -> all.getAdapter().getItemCount() == 2));
        tapItem(all, 0);
        tapItem(all, 1);
        // Next makes the picker start the editor; callers read that intent from the returned
        // picker's shadow.
        picker.findViewById(R.id.select_btn_next).performClick();
        return picker;
    }

    /** Taps the item at position of a list that is on screen. */
    public static void tapItem(RecyclerView list, int position) {
        // An exact 1080x1920 measure and layout creates the list's view holders, so the position
        // can be found even if the list has not been laid out yet.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** The newest file the app saved in the save folder. */
    static File saved(String folder) {
        File[] files = new File(folder).listFiles();
        File newest = null;
        if (files != null) {
            for (File f : files) {
                // With >=, a later file in listing order wins a tie on lastModified; the result is
                // null for a missing or empty folder.
                if (newest == null || f.lastModified() >= newest.lastModified()) newest = f;
            }
        }
        return newest;
    }

    static int[] size(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is decoded, and outWidth and outHeight come back as -1 if the file
        // cannot be decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    static Object field(Object target, String name) throws Exception {
        Class<?> type = target.getClass();
        // Walks up the superclass chain so fields declared in a parent class are found; when the
        // chain ends, the last NoSuchFieldException is rethrown.
        while (true) {
            try {
                Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
                if (type == null) throw e;
            }
        }
    }

    static View child(ViewGroup group, int index) {
        return group.getChildAt(index);
    }

    private Collage() {
    }
}
