/*
 * Opens each editor through the PhotoEditor facade with the photos MediaStore holds and a save
 * folder on external storage, then has saveAndShare build the started activity, press its save
 * control and check the share screen's path, the file and its MediaStore row. setUp prepares a
 * fresh device and home screen for every test. device, photos and template are package-visible so
 * that the other tests in this package can reuse them.
 */
package com.prisario.photoeditor.neweditor;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.activity.ShareActivity;
import com.prisario.photoeditor.activity.StitchActivity;
import com.prisario.photoeditor.activity.TemplateActivity;
import com.prisario.photoeditor.collage.Collage;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.manager.PhotoEditor;
import com.prisario.photoeditor.manager.params.CollageParams;
import com.prisario.photoeditor.manager.params.FreestyleParams;
import com.prisario.photoeditor.manager.params.MultiFitParams;
import com.prisario.photoeditor.manager.params.PosterParams;
import com.prisario.photoeditor.manager.params.StitchParams;
import com.prisario.photoeditor.model.download.DownloadUrls;
import com.prisario.photoeditor.utils.CameraPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import photo.selfie.beauty.candy.camera.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each editor of the new library opened through the PhotoEditor facade with MediaStore photos, saved, shared. */
@RunWith(RobolectricTestRunner.class)
public class NewEditorTest {

    /**
     * The activity the facade starts every editor from; saveAndShare reads the intent it recorded.
     */
    private Activity home;
    private String folder;

    @Before
    public void setUp() throws Exception {
        home = device();
        // Saved files must land directly in this folder, because saveAndShare compares the parent
        // path exactly.
        folder = new File(Environment.getExternalStorageDirectory(), "NewEditor").getAbsolutePath();
    }

    /** GL, storage and the small MediaStore of the collage tests; the app started to home, then two photos. */
    static Activity device() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Collage.device(app);
        // The home screen is started before the photos are added to the device.
        Activity home = Collage.home(app);
        Collage.photo("DCIM/Camera", "a.png", 30, 40, 0xFFFF0000, 0);
        Collage.photo("DCIM/Camera", "b.png", 40, 30, 0xFF00FF00, 0);
        return home;
    }

    /** The photos MediaStore holds. */
    static List<Photo> photos() {
        List<Photo> photos = new ArrayList<>();
        // Queries all columns and reads them by position: 1 as the path, 2 and 3 as width and
        // height; it depends on the column order the resolver returns for a null projection.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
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
        // A condition that is never true makes until run to its limit, which serves as a fixed
        // wait for the editor to finish loading.
        Collage.until(() -> false);
        editor.findViewById(saveButton).performClick();
        // Saving is asynchronous; the share screen's start is what marks the end.
        assertTrue(Collage.until(() -> shadowOf(editor).peekNextStartedActivity() != null));
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        File saved = new File(share.getStringExtra(ShareActivity.KEY_PATH));
        assertEquals(folder, saved.getParent());
        assertTrue(saved.length() > 0);
        // The saved picture must also be registered in MediaStore, not only written to disk.
        assertNotNull(Collage.Media.row(saved.getPath()));
    }

    @Test
    public void collage() throws Exception {
        // Request code 1 here, as in every facade call below.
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

    /** The device already holds the template list and a downloaded two-photo template (a 20x30 frame). */
    static void template() throws Exception {
        // One type "a" and one two-photo template in poster/t1.zip whose two places the panels
        // test finds at the left and right quarters of the poster.
        CameraPrefs.getInstance().setDataJson("{\"types\":[{\"type\":\"a\"}],\"templates\":[{\"type\":\"a\","
                + "\"template\":\"poster/t1.zip\",\"location\":[[0,0,0.5,1],[0.5,0,1,1]]}]}");
        // The zip is written under DownloadUrls.downloadDir with the last part of the template's
        // path as its name, so the template counts as already downloaded.
        File zip = new File(DownloadUrls.downloadDir + "t1.zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // A single entry "frame": an empty 20x30 ARGB bitmap as PNG, which gives the poster
            // its 2:3 shape.
            out.putNextEntry(new ZipEntry("frame"));
            Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.closeEntry();
        }
    }

    @Test
    public void poster() throws Exception {
        // The template must exist before the poster editor opens, or it has nothing to lay the
        // photos into.
        template();
        PhotoEditor.openPoster(home, 1, new PosterParams().setPhotos(photos()).setSavePath(folder));
        saveAndShare(TemplateActivity.class, R.id.btn_save);
    }

    @Test
    public void multiFit() throws Exception {
        PhotoEditor.openMultiFit(home, 1, new MultiFitParams().setPhotos(photos()).setSavePath(folder));
        saveAndShare(MultiFitActivity.class, R.id.btn_save);
    }
}
