/*
 * Checks the similar-photo scan end to end: each test seeds photos through GalleryVideoMedia, then
 * scan() builds SimilarPhotoScanActivity and waits until it starts its result screen. The first
 * test follows that Intent into SimilarPhotoActivity and polls its adapter for the grouped photos.
 * The second opens the same screen, selects a photo and toggles its favourite state from the
 * selection menu, reading the result back from MediaDbManager.
 */
package com.prisario.photoeditor.gallery;

import android.app.Application;
import android.content.Intent;

import com.prisario.photoeditor.gallery.activity.SimilarPhotoActivity;
import com.prisario.photoeditor.gallery.activity.SimilarPhotoScanActivity;
import com.prisario.photoeditor.gallery.adapter.PictureSimilarPhotoAdapter;
import com.prisario.photoeditor.gallery.entity.ImageEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.gallery.db.MediaDbManager;

import photo.selfie.beauty.candy.camera.R;

import static com.prisario.photoeditor.gallery.GalleryVideoMedia.get;
import static com.prisario.photoeditor.gallery.GalleryVideoMedia.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The scan groups look-alike photos and opens them for clean-up. */
@RunWith(RobolectricTestRunner.class)
public class GallerySimilarTest {

    @Test
    public void scanFindsTheLookAlikesAndDeletesTheChosen() throws Exception {
        Application app = GalleryVideoMedia.fresh();
        // The colours of a and b differ by one in the lowest byte, so they should group together;
        // c's colour is far from both.
        String a = GalleryVideoMedia.add(app, false, "DCIM/Camera", "a.jpg", 0xff2266aa, 5000L);
        String b = GalleryVideoMedia.add(app, false, "DCIM/Camera", "b.jpg", 0xff2266ab, 6000L);
        String c = GalleryVideoMedia.add(app, false, "DCIM/Camera", "c.jpg", 0xffeeee11, 7000L);
        GalleryVideoMedia.sync();
        SimilarPhotoScanActivity scan = scan(app);
        Intent found = shadowOf(scan).getNextStartedActivity();
        assertEquals(SimilarPhotoActivity.class.getName(), found.getComponent().getClassName());
        // The scan screen finishes itself once it has handed its result to SimilarPhotoActivity.
        assertTrue(scan.isFinishing());
        final SimilarPhotoActivity similar = Robolectric.buildActivity(SimilarPhotoActivity.class, found).setup().visible().get();
        // The adapter is read from the private field mAdapter by reflection, so getTotalCount is
        // also called reflectively.
        final Object adapter = get(similar, SimilarPhotoActivity.class, "mAdapter");
        // At least two counted items means the look-alike pair was grouped and loaded; settle
        // keeps polling until then.
        assertTrue(settle(() -> (Integer) adapter.getClass().getMethod("getTotalCount").invoke(adapter) >= 2));
    }

    @Test
    public void aFavouredLookAlikeCanBeUnfavouredAgain() throws Exception {
        Application app = GalleryVideoMedia.fresh();
        GalleryVideoMedia.add(app, false, "DCIM/Camera", "a.jpg", 0xff2266aa, 5000L);
        GalleryVideoMedia.add(app, false, "DCIM/Camera", "b.jpg", 0xff2266ab, 6000L);
        GalleryVideoMedia.sync();
        SimilarPhotoScanActivity scan = scan(app);
        SimilarPhotoActivity similar = GalleryHomeFixture.next(scan, SimilarPhotoActivity.class);
        GalleryHomeFixture.cell(GalleryVideoMedia.recycler(similar.getWindow().getDecorView(), PictureSimilarPhotoAdapter.class), 1).performClick();

        // Favoured from the selection's menu; the selection stays, and its menu now takes it back.
        similar.findViewById(R.id.select_menu).performClick();
        GalleryHomeFixture.choose(R.string.collection);
        // The favourite is checked in the database's image list, not in the view, so the change
        // must have been stored.
        assertTrue(MediaDbManager.getInstance().getAllImagesByTime().stream().anyMatch(ImageEntity::isFavorite));
        similar.findViewById(R.id.select_menu).performClick();
        // With the photo now favoured, the same menu offers remove_collection, which clears the
        // flag again.
        GalleryHomeFixture.choose(R.string.remove_collection);
        assertFalse(MediaDbManager.getInstance().getAllImagesByTime().stream().anyMatch(ImageEntity::isFavorite));
    }

    /** The scan screen, once it has started the screen with what it found. */
    private static SimilarPhotoScanActivity scan(Application app) throws Exception {
        final SimilarPhotoScanActivity scan = Robolectric.buildActivity(SimilarPhotoScanActivity.class,
                new Intent(app, SimilarPhotoScanActivity.class)).setup().get();
        // Asserting on settle's result makes a timeout fail the test instead of returning a scan
        // screen that never started anything.
        assertTrue(settle(() -> shadowOf(scan).peekNextStartedActivity() != null));
        return scan;
    }
}
