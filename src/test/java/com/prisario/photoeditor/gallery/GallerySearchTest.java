package com.prisario.photoeditor.gallery;

import android.app.Application;
import android.view.View;
import android.widget.EditText;

import com.prisario.photoeditor.gallery.activity.GalleryMainActivity;
import com.prisario.photoeditor.gallery.activity.SearchActivity;
import com.prisario.photoeditor.gallery.adapter.SearchAdapter;
import com.prisario.photoeditor.gallery.entity.ImageEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import app.gallery.group.GroupHelper;
import common.app.gallery.base.popup.PopupItem;
import photo.selfie.beauty.candy.camera.R;

import static com.prisario.photoeditor.gallery.GalleryHomeFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 41: the gallery's search finds photos by name, and its history is cleared after a confirm. */
@RunWith(RobolectricTestRunner.class)
public class GallerySearchTest {

    private Application app;

    @Before
    public void fresh() throws Exception {
        app = freshApp();
    }

    @Test
    public void searchByNameAndClearHistory() throws Exception {
        photo("DCIM/Camera", "beach.jpg", 1000);
        File t = photo("Pictures/Trip", "tree.jpg", 2000);
        GroupHelper.getInstance().saveFolders(Arrays.asList("old"));
        GalleryMainActivity gallery = openGallery(app);
        gallery.onMenuItemClick(PopupItem.create(R.string.search_photos), null);
        SearchActivity search = next(gallery, SearchActivity.class);
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_history_group).getVisibility());

        ((EditText) search.findViewById(R.id.search_edittext)).setText("tree");
        settle();
        SearchAdapter results = (SearchAdapter) list(search.getWindow().getDecorView(), SearchAdapter.class).getAdapter();
        assertEquals(1, results.getAllImages().size());
        ImageEntity found = results.getAllImages().get(0);
        assertEquals(t.getPath(), found.getPath());

        search.findViewById(R.id.history_delete).performClick();
        clickInDialog(R.id.dialog_button_ok);
        assertEquals(Collections.emptyList(), GroupHelper.getInstance().getSavedFolders());
        assertTrue(search.findViewById(R.id.search_history_group).getVisibility() != View.VISIBLE);
    }
}
