/*
 * Drives the gallery's delete, trash, restore and empty flows end to end under Robolectric, using
 * the GalleryHomeFixture helpers to make photo files, open the gallery, pick list cells and
 * confirm dialogs. Each test starts from freshApp with legacy external storage. The static
 * GalleryConfig.trashTime is saved before each test and put back after it, because the test sets
 * it to 0. The one test depends on its order of steps: delete, restore, delete and empty, then
 * delete again and start the gallery anew so the start-up clear meets a zero-day limit.
 */
package com.prisario.photoeditor.gallery;

import android.app.Application;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.gallery.activity.GalleryMainActivity;
import com.prisario.photoeditor.gallery.activity.TrashActivity;
import com.prisario.photoeditor.gallery.adapter.AlbumListAdapter;
import com.prisario.photoeditor.gallery.adapter.PictureAdapter;
import com.prisario.photoeditor.gallery.adapter.TrashAdapter;
import com.prisario.photoeditor.gallery.entity.ImageEntity;
import com.prisario.photoeditor.gallery.util.GalleryConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import app.gallery.db.MediaDbManager;
import photo.selfie.beauty.candy.camera.R;

import static com.prisario.photoeditor.gallery.GalleryHomeFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Deleted photos go to the trash, come back from it, and leave for good when it is emptied or they expire. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTrashTest {

    private Application app;
    /**
     * Holds GalleryConfig.trashTime as it was before the test, so restore can put it back; without
     * this the 0 set near the end would carry into later tests in the same JVM.
     */
    private int trashTime;

    @Before
    public void fresh() throws Exception {
        app = freshApp();
        // The trash needs storage the app may write anywhere on (the manifest asks for legacy storage).
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        trashTime = GalleryConfig.trashTime;
    }

    @After
    public void restore() {
        // Runs even when an assertion fails, so a failure after trashTime is set to 0 still
        // restores the value.
        GalleryConfig.trashTime = trashTime;
    }

    /** Long-presses the timeline's newest photo and deletes it. */
    private static void deleteNewest(GalleryMainActivity gallery) throws Exception {
        RecyclerView timeline = list(gallery.getWindow().getDecorView(), PictureAdapter.class);
        // Index 1 is the first cell after the date header at 0, so it is the newest photo; the
        // long press selects it, and select_delete then acts on that one photo.
        cell(timeline, 1).performLongClick();
        gallery.findViewById(R.id.select_delete).performClick();
        clickInDialog(R.id.dialog_button_ok);
    }

    @Test
    public void trashRestoreEmptyAndAutoClear() throws Exception {
        // Taken times 1000 and 2000 make b the newer photo, so deleteNewest removes b and the
        // restored timeline reads b, then a.
        File a = photo("DCIM/Camera", "a.jpg", 1000);
        File b = photo("DCIM/Camera", "b.jpg", 2000);
        GalleryMainActivity gallery = openGallery(app);
        deleteNewest(gallery);
        assertFalse(b.exists());
        // The trash row has a path of its own: that file still exists although b's original path
        // is gone.
        List<ImageEntity> trash = MediaDbManager.getInstance().getTrashImages();
        assertEquals(1, trash.size());
        assertTrue(new File(trash.get(0).getPath()).exists());

        // The trash row closes the album list; it opens the trash screen.
        RecyclerView albums = list(gallery.getWindow().getDecorView(), AlbumListAdapter.class);
        // getItemCount() - 1 picks the last row of the album list, which is where the trash entry
        // sits.
        cell(albums, albums.getAdapter().getItemCount() - 1).performClick();
        TrashActivity trashScreen = next(gallery, TrashActivity.class);
        TrashAdapter adapter = (TrashAdapter) list(trashScreen.getWindow().getDecorView(), TrashAdapter.class).getAdapter();
        assertEquals(1, adapter.getTrashList().size());
        // The auto-clear label must show the number of days the trash currently keeps.
        assertTrue(((TextView) trashScreen.findViewById(R.id.trash_auto_clear_tag)).getText().toString().contains(String.valueOf(GalleryConfig.trashTime)));

        trashScreen.findViewById(R.id.image_main_tv_restore).performClick();
        // Restore finishes off the main path; settle lets it complete before the file and the list
        // are checked.
        settle();
        assertTrue(b.exists());
        assertTrue(adapter.getTrashList().isEmpty());
        // Restored b goes back into the timeline ahead of a, by taken time.
        assertEquals(Arrays.asList(b.getPath(), a.getPath()), GalleryHomeTimelineTest.paths(MediaDbManager.getInstance().getAllImagesByTime()));

        // Emptying the trash deletes the files.
        deleteNewest(gallery);
        // The gallery is still alive behind the trash screen, so this second delete reaches the
        // open trash adapter once settle has run.
        settle();
        assertEquals(1, adapter.getTrashList().size());
        File trashed = new File(adapter.getTrashList().get(0).getPath());
        trashScreen.findViewById(R.id.image_main_iv_function_pup).performClick();
        choose(R.string.trash_empty);
        // Emptying from the toolbar menu asks for confirmation, which this click gives.
        clickInDialog(R.id.dialog_button_ok);
        // Both the trashed copy and the original path are gone after emptying.
        assertFalse(trashed.exists() || b.exists());
        assertTrue(MediaDbManager.getInstance().getTrashImages().isEmpty());
        // Emptying it again only tells that there is nothing here.
        trashScreen.findViewById(R.id.image_main_iv_function_pup).performClick();
        choose(R.string.trash_empty);
        assertEquals("No photos or videos here", ShadowToast.getTextOfLatestToast());

        // With no days to keep, the next gallery start clears what the trash holds.
        deleteNewest(gallery);
        // The path is read now, because the trash row goes away when the trash is cleared.
        trashed = new File(MediaDbManager.getInstance().getTrashImages().get(0).getPath());
        GalleryConfig.trashTime = 0;
        // A second gallery is built only to run its start-up; with trashTime 0 every trashed item
        // counts as expired.
        Robolectric.buildActivity(GalleryMainActivity.class).setup();
        settle();
        // a is the one deleted this time, since it was the newest photo left.
        assertFalse(trashed.exists() || a.exists());
        assertTrue(MediaDbManager.getInstance().getTrashImages().isEmpty());
    }
}
