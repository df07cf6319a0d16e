/*
 * Tests selection on the gallery timeline. A long press starts selecting and share opens a chooser
 * around ACTION_SEND. The selection menu's copy action opens the album chooser and ends the
 * selection, and deleting after a confirm removes the files, the database rows and the adapter's
 * images. The adapter's selection object is checked after each step.
 */
package com.prisario.photoeditor.gallery;

import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.gallery.activity.GalleryMainActivity;
import com.prisario.photoeditor.gallery.activity.MoveToAlbumActivity;
import com.prisario.photoeditor.gallery.adapter.PictureAdapter;
import com.prisario.photoeditor.gallery.entity.ImageEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.gallery.db.MediaDbManager;
import photo.selfie.beauty.candy.camera.R;

import static com.prisario.photoeditor.gallery.GalleryHomeFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Photos picked on the timeline are shared, handed to copy, and deleted (for good: no legacy storage here). */
@RunWith(RobolectricTestRunner.class)
public class GalleryHomeTimelineTest {

    private Application app;

    @Before
    public void fresh() throws Exception {
        app = freshApp();
    }

    @Test
    public void selectShareCopyAndDelete() throws Exception {
        File a = photo("DCIM/Camera", "a.jpg", 1000);
        File b = photo("DCIM/Camera", "b.jpg", 2000);
        GalleryMainActivity gallery = openGallery(app);
        RecyclerView timeline = list(gallery.getWindow().getDecorView(), PictureAdapter.class);
        PictureAdapter adapter = (PictureAdapter) timeline.getAdapter();

        // A long press on the newest photo (after the day's header) starts selecting with it.
        cell(timeline, 1).performLongClick();
        settle();
        assertEquals(Collections.singletonList(b.getPath()), paths(adapter.getSelection().getSelectedList()));

        // Share has to start the system chooser; the ACTION_SEND intent travels inside it as
        // EXTRA_INTENT.
        gallery.findViewById(R.id.select_share).performClick();
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // "Copy to" from the selection's menu opens the album chooser with the photo.
        gallery.onMenuItemClick(common.app.gallery.base.popup.PopupItem.create(R.string.copy_to), null);
        MoveToAlbumActivity copy = next(gallery, MoveToAlbumActivity.class);
        // row throws unless some row of the chooser shows DCIM, so this line is the assertion.
        row(list(copy.getWindow().getDecorView(), RecyclerView.Adapter.class), "DCIM");
        copy.finish();

        // The copy ended the selection: pick both photos anew.
        cell(timeline, 1).performLongClick();
        // In select mode a plain click adds a, at position 2, to the selection that the long press
        // started with b.
        cell(timeline, 2).performClick();
        settle();
        assertEquals(2, adapter.getSelection().getSelectedList().size());
        gallery.findViewById(R.id.select_delete).performClick();
        clickInDialog(R.id.dialog_button_ok);
        // Both files must be gone from disk. Without legacy storage, deleting does not keep the
        // files anywhere.
        assertFalse(a.exists() || b.exists());
        assertTrue(MediaDbManager.getInstance().getAllImagesByTime().isEmpty());
        assertTrue(adapter.getImages().isEmpty());
        // Emptying the list also leaves select mode.
        assertFalse(adapter.getSelection().isSelectMode());
    }

    /**
     * Maps entities to their paths so that lists can be compared as strings; the search test uses
     * it too.
     */
    static List<String> paths(List<ImageEntity> list) {
        List<String> paths = new ArrayList<>();
        for (ImageEntity e : list) paths.add(e.getPath());
        return paths;
    }
}
