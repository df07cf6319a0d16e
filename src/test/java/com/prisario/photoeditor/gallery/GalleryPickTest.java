package com.prisario.photoeditor.gallery;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.gallery.activity.PickImageActivity;
import com.prisario.photoeditor.gallery.activity.PickPhotoActivity;
import com.prisario.photoeditor.gallery.adapter.PickAdapter;
import com.prisario.photoeditor.gallery.adapter.PickAlbumAdapter;

import app.gallery.db.MediaDbManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static com.prisario.photoeditor.gallery.GalleryVideoMedia.recycler;
import static com.prisario.photoeditor.gallery.GalleryVideoMedia.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Another app asks for a photo; the user opens an album and taps one, and the caller gets it. */
@RunWith(RobolectricTestRunner.class)
public class GalleryPickTest {

    /** Taps the first row of the list that starts a screen or finishes this one. */
    private static void tapFirstItem(RecyclerView list, Activity activity) {
        // Tries positions in order and skips any that have no view holder. It stops at the first
        // tap that finishes the activity or queues a for-result start; if no tap does either, it
        // returns silently and the caller's assertions fail.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder == null) continue;
            holder.itemView.performClick();
            // peek leaves the queued intent in place, so the test can still take it afterwards
            // with getNextStartedActivityForResult.
            if (activity.isFinishing() || shadowOf(activity).peekNextStartedActivityForResult() != null) return;
        }
    }

    @Test
    public void pickedPhotoGoesBackToTheCaller() throws Exception {
        Application app = GalleryVideoMedia.fresh();
        GalleryVideoMedia.add(app, false, "Pictures/Trip", "a.jpg", 0xffcc3333, 5000L);
        Intent ask = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_DEFAULT);
        // The manifest makes this screen the answer to GET_CONTENT for images.
        assertEquals(PickPhotoActivity.class.getName(), app.getPackageManager().resolveActivity(ask, 0).activityInfo.name);
        // setClass makes the GET_CONTENT intent explicit, so the screen is built directly while it
        // keeps its action, type and category.
        final PickPhotoActivity pick = Robolectric.buildActivity(PickPhotoActivity.class, ask.setClass(app, PickPhotoActivity.class))
                .setup().visible().get();
        // settle returns whether the condition came true. It needs an album row with a holder at
        // position 0, not just a non-empty adapter.
        boolean shown = settle(() -> {
            RecyclerView albums = recycler(pick.getWindow().getDecorView(), PickAlbumAdapter.class);
            return albums != null && albums.getAdapter().getItemCount() > 0 && albums.findViewHolderForAdapterPosition(0) != null;
        });
        RecyclerView seen = recycler(pick.getWindow().getDecorView(), PickAlbumAdapter.class);
        // Prints the album and database counts before the assertion, so a failing run shows what
        // was loaded.
        System.out.println("PICK albums " + (seen == null ? "none" : seen.getAdapter().getItemCount() + " laid " + seen.getChildCount())
                + " db " + MediaDbManager.getInstance().getAllImagesByTime().size());
        assertTrue(shown);
        tapFirstItem(recycler(pick.getWindow().getDecorView(), PickAlbumAdapter.class), pick);
        // Consumes the for-result intent that the album tap queued; it carries the request code
        // checked below.
        ShadowActivity.IntentForResult album = shadowOf(pick).getNextStartedActivityForResult();
        assertNotNull(album);
        assertEquals(5, album.requestCode);
        // The image screen is built from the exact intent the pick screen started.
        final PickImageActivity images = Robolectric.buildActivity(PickImageActivity.class, album.intent).setup().visible().get();
        assertTrue(settle(() -> {
            RecyclerView list = recycler(images.getWindow().getDecorView(), PickAdapter.class);
            return list != null && list.getAdapter().getItemCount() > 0 && list.findViewHolderForAdapterPosition(0) != null;
        }));
        tapFirstItem(recycler(images.getWindow().getDecorView(), PickAdapter.class), images);
        assertTrue(images.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(images).getResultCode());
        Intent picked = shadowOf(images).getResultIntent();
        // Returns the image screen's result to the pick screen with the same intent and request,
        // as the system would.
        shadowOf(pick).receiveResult(album.intent, Activity.RESULT_OK, picked);
        assertTrue(pick.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        assertEquals(picked.getData(), shadowOf(pick).getResultIntent().getData());
        // The Uri handed back points into MediaStore rather than to a file path.
        assertTrue(picked.getData().toString().startsWith("content://media/"));
    }
}
