/*
 * Tests the photo picker against three photos written into two folders. The @Before method creates
 * them and picker() opens the picker from a home button, then waits until MediaStore's rows fill
 * the all-photos list. One test selects, refuses a 5:1 photo, reorders by drag and checks the
 * order and sizes handed to the grid. The other checks each module's selection limit, and that
 * edit mode opens the editor directly.
 */
package com.prisario.photoeditor.collage;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.activity.MainActivity;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.activity.PictureSelectActivity;
import com.prisario.photoeditor.entity.Photo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import photo.selfie.beauty.candy.camera.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The picker lists the device's photos and albums, selects, reorders and hands them on. */
@RunWith(RobolectricTestRunner.class)
public class PictureSelectTest {

    private Application app;
    /**
     * File paths returned by Collage.photo, later compared with the paths carried by the Photo
     * objects.
     */
    private String tall, wide, square;

    @Before
    public void device() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Collage.device(app);
        // Tall is 30x40, square 40x40 and wide 50x10. The two folders give the two albums checked
        // below.
        tall = Collage.photo("DCIM/Camera", "tall.png", 30, 40, 0xFFFF0000, 300);
        square = Collage.photo("Pictures/Trip", "square.png", 40, 40, 0xFF00FF00, 200);
        wide = Collage.photo("Pictures/Trip", "wide.png", 50, 10, 0xFF0000FF, 100);
    }

    /** Opens the picker from the home button, as the app does, once the gallery has MediaStore's rows. */
    private PictureSelectActivity picker(int button) throws Exception {
        MainActivity home = Collage.home(app);
        home.findViewById(button).performClick();
        final PictureSelectActivity picker = Collage.start(PictureSelectActivity.class, shadowOf(home).getNextStartedActivity());
        // The gallery query sees the written files only after this sync, so the wait on the next
        // line depends on it.
        Collage.syncMedia();
        // Three items means all three photos are listed, which is the precondition for every
        // position used in the tests.
        assertTrue(Collage.until(() -> ((RecyclerView) Collage.field(picker, "mAllImageRecyclerView")).getAdapter().getItemCount() == 3));
        return picker;
    }

    @Test
    public void pickReorderAndGoOnToTheGrid() throws Exception {
        PictureSelectActivity picker = picker(R.id.main_grid_btn);
        RecyclerView all = (RecyclerView) Collage.field(picker, "mAllImageRecyclerView");
        assertEquals(2, ((RecyclerView) Collage.field(picker, "mAllAlbumRecyclerView")).getAdapter().getItemCount());
        // Newest first: tall, square, wide. Wide is 5:1 and is refused.
        Collage.tapItem(all, 2);
        assertEquals(app.getString(R.string.proportion_is_not_supported_tip), ShadowToast.getTextOfLatestToast());
        Collage.tapItem(all, 0);
        Collage.tapItem(all, 1);
        // The counter shows 2 selected out of the grid's limit of 18.
        assertEquals(String.format(app.getString(R.string.selected_amount), 2, 18),
                ((TextView) picker.findViewById(R.id.select_text)).getText().toString());
        // Drag the second selected photo before the first.
        RecyclerView selected = picker.findViewById(R.id.select_image_list);
        Collage.tapItem(selected, 0);
        // The drag helper is attached to the list as item decoration 0, and its private mCallback
        // is reached by reflection so onMove can be called without a real drag gesture.
        ItemTouchHelper.Callback drag = (ItemTouchHelper.Callback) Collage.field(selected.getItemDecorationAt(0), "mCallback");
        // Moving the holder at position 1 onto position 0 swaps the two selected photos.
        drag.onMove(selected, selected.findViewHolderForAdapterPosition(1), selected.findViewHolderForAdapterPosition(0));

        picker.findViewById(R.id.select_btn_next).performClick();
        Intent grid = shadowOf(picker).getNextStartedActivity();
        assertEquals(GridCollageActivity.class.getName(), grid.getComponent().getClassName());
        ArrayList<Photo> photos = grid.getParcelableArrayListExtra(PictureSelectActivity.PHOTO_DATUM);
        // After the swap, square comes first and tall second in the list handed to the grid.
        assertEquals(Arrays.asList(square, tall), Arrays.asList(photos.get(0).getPath(), photos.get(1).getPath()));
        // The Photo passed on carries tall's real pixel height of 40.
        assertEquals(40, photos.get(1).getResHeight());
    }

    @Test
    public void eachModuleKeepsItsLimit() throws Exception {
        // Grid takes up to 18 photos, the others 9; edit takes one and opens the editor with it.
        int[] buttons = {R.id.main_grid_btn, R.id.main_free_btn, R.id.main_picsew_btn};
        int[] limits = {18, 9, 9};
        for (int i = 0; i < buttons.length; i++) {
            PictureSelectActivity picker = picker(buttons[i]);
            RecyclerView all = (RecyclerView) Collage.field(picker, "mAllImageRecyclerView");
            // n runs from 0 to the limit inclusive, so there is one tap more than the limit on the
            // same photo. The count still stops at the limit, and the extra tap raises the amount
            // tip.
            for (int n = 0; n <= limits[i]; n++) Collage.tapItem(all, 0);
            assertEquals(String.format(app.getString(R.string.selected_amount), limits[i], limits[i]),
                    ((TextView) picker.findViewById(R.id.select_text)).getText().toString());
            assertEquals(String.format(app.getString(R.string.collage_photo_amount_tip), limits[i]), ShadowToast.getTextOfLatestToast());
        }
        PictureSelectActivity edit = picker(R.id.main_edit_btn);
        // In edit mode one tap on position 1 (square) starts the editor at once, with no selection
        // step.
        Collage.tapItem((RecyclerView) Collage.field(edit, "mAllImageRecyclerView"), 1);
        Intent editor = shadowOf(edit).getNextStartedActivity();
        assertEquals(PhotoEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("file://" + square, editor.getDataString());
    }
}
