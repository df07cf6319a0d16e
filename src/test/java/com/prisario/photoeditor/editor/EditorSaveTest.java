package com.prisario.photoeditor.editor;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.prisario.photoeditor.AppStart;
import com.prisario.photoeditor.activity.MainActivity;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.activity.PictureSelectActivity;
import com.prisario.photoeditor.activity.WelcomeActivity;
import com.prisario.photoeditor.utils.CameraPrefs;
import com.prisario.photoeditor.utils.IntentUtils;
import com.prisario.photoeditor.utils.ResourcePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import photo.selfie.beauty.candy.camera.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A photo picked from home's "Edit" opens in the editor, is changed, undone, redone and saved and shared. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = EditorSaveTest.AnsweringScanner.class)
public class EditorSaveTest {

    /** The device's media scanner answers each scan with the file's MediaStore uri (Robolectric's never answers). */
    @Implements(MediaScannerConnection.class)
    public static class AnsweringScanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes, MediaScannerConnection.OnScanCompletedListener callback) {
            for (String path : paths) {
                callback.onScanCompleted(path, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(Math.abs(path.hashCode()))));
            }
        }
    }

    /** Runs the main looper and waits for the background threads (Glide, the executors) until the condition holds. */
    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return;
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    /** A 40x30 photo, its left half darker grey than its right half. */
    static File photo(Application app) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(150, 150, 150));
        for (int x = 0; x < 20; x++) for (int y = 0; y < 30; y++) bitmap.setPixel(x, y, Color.rgb(100, 100, 100));
        File file = new File(app.getExternalFilesDir(null), "in.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Home "Edit" → the picker in single-pick mode → the photo tapped → the editor with the photo loaded. */
    static PhotoEditorActivity openEditor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConfigurationInfo gles = new ConfigurationInfo();
        gles.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles);
        MainActivity home = (MainActivity) AppStart.land(app, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, WelcomeActivity.class.getName()));
        home.findViewById(R.id.main_edit_btn).performClick();
        PictureSelectActivity picker = Robolectric.buildActivity(PictureSelectActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        File file = photo(app);
        // The picker's single-pick tap in module 0 (after its size check, which needs BitmapFactory.decodeFile).
        IntentUtils.startPhotoEditor(picker, Uri.parse("file://" + file.getAbsolutePath()), 2);
        Intent edit = shadowOf(picker).getNextStartedActivity();
        final PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class, edit).setup().visible().get();
        await(() -> editor.getCurrentBitmap() != null);
        return editor;
    }

    @Test
    public void editUndoRedoThenSaveAndShare() throws Exception {
        final PhotoEditorActivity editor = openEditor();
        final Bitmap original = editor.getCurrentBitmap();
        int dark = original.getPixel(2, original.getHeight() / 2);
        // Auto fix stretches the tones: the dark half goes to black; the change is cached for undo.
        editor.findViewById(R.id.auto_fix_btn).performClick();
        await(() -> editor.findViewById(R.id.main_undo_btn).isEnabled());
        assertEquals(Color.BLACK, editor.getCurrentBitmap().getPixel(2, 2));
        assertFalse(editor.findViewById(R.id.auto_fix_btn).isEnabled());
        Uri fixed = editor.getCurrentUri();
        editor.findViewById(R.id.main_undo_btn).performClick();
        await(() -> !fixed.equals(editor.getCurrentUri()));
        assertEquals(dark, editor.getCurrentBitmap().getPixel(2, 2));
        assertTrue(editor.findViewById(R.id.main_redo_btn).isEnabled() && editor.findViewById(R.id.auto_fix_btn).isEnabled());
        editor.findViewById(R.id.main_redo_btn).performClick();
        await(() -> fixed.equals(editor.getCurrentUri()));
        assertEquals(Color.BLACK, editor.getCurrentBitmap().getPixel(2, 2));

        // Save: with room on the card the picture goes as a PNG into the save folder and MediaStore, then to the share sheet.
        // Robolectric keeps the public Pictures folder outside its external storage root, so the folder chosen
        // in the settings is the device's usual one, under that root (as the app's FileProvider paths expect).
        CameraPrefs.getInstance().setStoragePath(new File(Environment.getExternalStorageDirectory(), "Pictures/SelfieCamera").getAbsolutePath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(ResourcePaths.ROOT_PATH, 100000, 100000, 100000);
        editor.findViewById(R.id.save_btn).performClick();
        await(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        File[] saved = new File(CameraPrefs.getInstance().getStoragePath()).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(saved[0].getName()));
        List<ShadowContentResolver.InsertStatement> rows = shadowOf(editor.getContentResolver()).getInsertStatements();
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, rows.get(rows.size() - 1).getUri());
        assertEquals(saved[0].getAbsolutePath(), rows.get(rows.size() - 1).getContentValues().getAsString(MediaStore.Images.Media.DATA));
        Bitmap png;
        try (java.io.InputStream in = new java.io.FileInputStream(saved[0])) {
            png = android.graphics.BitmapFactory.decodeStream(in);
        }
        assertNotNull(png);
        assertEquals(Color.BLACK, png.getPixel(1, png.getHeight() / 2));
    }

    @Test
    public void editAndUndoSurviveRecreate() throws Exception {
        // A rotation (any configuration change) recreates the editor: it keeps the edited picture and its history.
        ActivityController<PhotoEditorActivity> controller = Robolectric.buildActivity(PhotoEditorActivity.class, openEditor().getIntent()).setup().visible();
        final PhotoEditorActivity before = controller.get();
        await(() -> before.getCurrentBitmap() != null);
        int dark = before.getCurrentBitmap().getPixel(2, 2);
        before.findViewById(R.id.auto_fix_btn).performClick();
        await(() -> before.findViewById(R.id.main_undo_btn).isEnabled());
        final PhotoEditorActivity after = controller.recreate().get();
        await(() -> after.getCurrentBitmap() != null);
        assertEquals(Color.BLACK, after.getCurrentBitmap().getPixel(2, 2));
        assertTrue(after.findViewById(R.id.main_undo_btn).isEnabled());
        after.findViewById(R.id.main_undo_btn).performClick();
        await(() -> after.getCurrentBitmap().getPixel(2, 2) != Color.BLACK);
        assertEquals(dark, after.getCurrentBitmap().getPixel(2, 2));
    }

    @Test
    public void saveStopsWhenStorageIsLow() throws Exception {
        PhotoEditorActivity editor = openEditor();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 50,000,000 bytes or less free: a toast, and nothing is written or shared.
        ShadowStatFs.registerStats(ResourcePaths.ROOT_PATH, 12207, 12207, 12207);
        editor.findViewById(R.id.save_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(editor.getString(R.string.space_is_running_out_of), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(editor).peekNextStartedActivity());
        assertFalse(new File(CameraPrefs.getInstance().getStoragePath()).exists());
    }
}
