package com.prisario.photoeditor.neweditor;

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
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.prisario.photoeditor.AppStart;
import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.activity.ShareActivity;
import com.prisario.photoeditor.activity.StitchActivity;
import com.prisario.photoeditor.activity.TemplateActivity;
import com.prisario.photoeditor.activity.WelcomeActivity;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.manager.PhotoEditor;
import com.prisario.photoeditor.manager.params.CollageParams;
import com.prisario.photoeditor.manager.params.FreestyleParams;
import com.prisario.photoeditor.manager.params.MultiFitParams;
import com.prisario.photoeditor.manager.params.PosterParams;
import com.prisario.photoeditor.manager.params.StitchParams;
import com.prisario.photoeditor.model.download.DownloadUrls;
import com.prisario.photoeditor.utils.CameraPrefs;
import com.prisario.photoeditor.utils.ResourcePaths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import photo.selfie.beauty.candy.camera.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 60: each editor of the new library opened through the PhotoEditor facade with MediaStore photos, saved, shared. */
@RunWith(RobolectricTestRunner.class)
public class NewEditorTest {

    /** The images table: rows inserted through the resolver, served back. */
    public static class Media extends ContentProvider {
        static final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            rows.clear();
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            String[] columns = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT};
            MatrixCursor cursor = new MatrixCursor(columns);
            for (int i = 0; i < rows.size(); i++) {
                ContentValues v = rows.get(i);
                cursor.addRow(new Object[]{i + 1, v.get(columns[1]), v.get(columns[2]), v.get(columns[3])});
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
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

    private Application app;
    private Activity home;
    private String folder;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ConfigurationInfo gles = new ConfigurationInfo();
        gles.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(ResourcePaths.ROOT_PATH, 100000, 100000, 100000);
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        home = AppStart.land(app, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, WelcomeActivity.class.getName()));
        folder = new File(Environment.getExternalStorageDirectory(), "NewEditor").getAbsolutePath();
        insert("a.png", 30, 40, 0xFFFF0000);
        insert("b.png", 40, 30, 0xFF00FF00);
    }

    /** A small picture on the device, entered into MediaStore. */
    private void insert(String name, int width, int height, int color) throws Exception {
        File file = new File(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera"), name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.WIDTH, width);
        values.put(MediaStore.MediaColumns.HEIGHT, height);
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** The photos MediaStore holds. */
    private List<Photo> photos() {
        List<Photo> photos = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            while (c.moveToNext()) {
                photos.add(new Photo(c.getString(1), c.getInt(2), c.getInt(3)));
            }
        }
        return photos;
    }

    /** Builds the editor the facade started, taps save and checks the saved file and the share screen. */
    private <T extends Activity> void saveAndShare(Class<T> type, int saveButton) throws Exception {
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        T editor = Robolectric.buildActivity(type, started).setup().visible().get();
        until(editor, false);
        editor.findViewById(saveButton).performClick();
        assertTrue(until(editor, true));
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        File saved = new File(share.getStringExtra(ShareActivity.KEY_PATH));
        assertEquals(folder, saved.getParent());
        assertTrue(saved.length() > 0);
        boolean inStore = false;
        for (ContentValues v : Media.rows) {
            inStore |= saved.getPath().equals(v.getAsString(MediaStore.MediaColumns.DATA));
        }
        assertTrue(inStore);
    }

    /** Runs the clock and background work until the editor started a screen (or 10 s pass). */
    private static boolean until(Activity editor, boolean started) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (started && shadowOf(editor).peekNextStartedActivity() != null) return true;
            Thread.sleep(50);
        }
        return false;
    }

    @Test
    public void collage() throws Exception {
        PhotoEditor.openCollage(home, 1, new CollageParams().setPhotos(photos()).setSavePath(folder));
        saveAndShare(CollageActivity.class, R.id.save_button);
    }

    @Test
    public void freestyle() throws Exception {
        PhotoEditor.openFreestyle(home, 1, new FreestyleParams().setPhotos(photos()).setSavePath(folder));
        saveAndShare(FreestyleActivity.class, R.id.action_save);
    }

    @Test
    public void stitch() throws Exception {
        PhotoEditor.openStitch(home, 1, new StitchParams().setPhotos(photos()).setSavePath(folder));
        saveAndShare(StitchActivity.class, R.id.save);
    }

    @Test
    public void poster() throws Exception {
        // The device already holds the template list and a downloaded two-photo template.
        CameraPrefs.getInstance().setDataJson("{\"types\":[{\"type\":\"a\"}],\"templates\":[{\"type\":\"a\","
                + "\"template\":\"poster/t1.zip\",\"location\":[[0,0,0.5,1],[0.5,0,1,1]]}]}");
        File zip = new File(DownloadUrls.downloadDir + "t1.zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("frame"));
            Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.closeEntry();
        }
        PhotoEditor.openPoster(home, 1, new PosterParams().setPhotos(photos()).setSavePath(folder));
        saveAndShare(TemplateActivity.class, R.id.btn_save);
    }

    @Test
    public void multiFit() throws Exception {
        PhotoEditor.openMultiFit(home, 1, new MultiFitParams().setPhotos(photos()).setSavePath(folder));
        saveAndShare(MultiFitActivity.class, R.id.btn_save);
    }
}
