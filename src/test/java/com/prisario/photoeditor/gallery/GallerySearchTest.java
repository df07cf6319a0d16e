/*
 * Checks the search screen opened from the gallery's toolbar popup. Typing a name lists the
 * matching photos, and opening a result records the search in the history. The next visit shows
 * it, and clearing the history after a confirm empties the saved list and hides the history group.
 */
package com.prisario.photoeditor.gallery;

import android.app.Application;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.gallery.activity.GalleryMainActivity;
import com.prisario.photoeditor.gallery.activity.PhotoPreviewActivity;
import com.prisario.photoeditor.gallery.activity.SearchActivity;
import com.prisario.photoeditor.gallery.adapter.SearchAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Collections;

import app.gallery.group.GroupHelper;
import photo.selfie.beauty.candy.camera.R;

import static com.prisario.photoeditor.gallery.GalleryHomeFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The gallery's search finds photos by name; a search whose result was opened is kept in the history until cleared. */
@RunWith(RobolectricTestRunner.class)
public class GallerySearchTest {

    private Application app;

    @Before
    public void fresh() throws Exception {
        app = freshApp();
    }

    /** The search screen, from the gallery's toolbar menu. */
    private static SearchActivity openSearch(GalleryMainActivity gallery) throws Exception {
        // Opens the toolbar popup first, because choose reads the most recent popup window.
        gallery.findViewById(R.id.image_main_iv_function_pup).performClick();
        choose(R.string.search_photos);
        return next(gallery, SearchActivity.class);
    }

    @Test
    public void searchOpenResultThenHistoryAndClear() throws Exception {
        photo("DCIM/Camera", "beach.jpg", 1000);
        File t = photo("Pictures/Trip", "tree.jpg", 2000);
        GalleryMainActivity gallery = openGallery(app);
        SearchActivity search = openSearch(gallery);
        // With no earlier search, the history group is not visible.
        assertTrue(search.findViewById(R.id.search_history_group).getVisibility() != View.VISIBLE);

        // "tree" finds the one photo; opening it shows it in the preview.
        ((EditText) search.findViewById(R.id.search_edittext)).setText("tree");
        // Setting the text starts the search; settle lets it run before the results are read.
        settle();
        RecyclerView results = list(search.getWindow().getDecorView(), SearchAdapter.class);
        // Only tree.jpg matches "tree"; beach.jpg stays out.
        assertEquals(Collections.singletonList(t.getPath()), GalleryHomeTimelineTest.paths(((SearchAdapter) results.getAdapter()).getAllImages()));
        // getAllImages holds one image, yet adapter position 1 is tapped, so the adapter places at
        // least one row before that image.
        cell(results, 1).performClick();
        next(search, PhotoPreviewActivity.class).finish();
        // Both screens are finished so the next openSearch builds a new SearchActivity that reads
        // the saved history.
        search.finish();

        // The next visit lists the search in the history; clearing it after a confirm empties it.
        search = openSearch(gallery);
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_history_group).getVisibility());
        // The history's flex box shows exactly one visible text, "tree".
        assertEquals(Collections.singletonList("tree"), texts(search.findViewById(R.id.history_flex_box)));
        search.findViewById(R.id.history_delete).performClick();
        clickInDialog(R.id.dialog_button_ok);
        // After the confirm, GroupHelper's saved list must be empty.
        assertEquals(Collections.emptyList(), GroupHelper.getInstance().getSavedFolders());
        assertTrue(search.findViewById(R.id.search_history_group).getVisibility() != View.VISIBLE);
    }
}
