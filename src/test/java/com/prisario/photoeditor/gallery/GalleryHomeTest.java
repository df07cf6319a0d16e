/*
 * Checks that the gallery, reached from the home screen, lists the MediaStore photos with the
 * newest first and groups them into albums by folder. Tapping an album opens it with only its own
 * photos.
 */
package com.prisario.photoeditor.gallery;

import android.app.Application;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.gallery.activity.AlbumImageActivity;
import com.prisario.photoeditor.gallery.activity.GalleryMainActivity;
import com.prisario.photoeditor.gallery.adapter.AlbumListAdapter;
import com.prisario.photoeditor.gallery.adapter.PictureAdapter;
import com.prisario.photoeditor.gallery.entity.ImageEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.prisario.photoeditor.gallery.GalleryHomeFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The gallery opens from home and shows the photos of MediaStore, and their albums. */
@RunWith(RobolectricTestRunner.class)
public class GalleryHomeTest {

    private Application app;

    @Before
    public void fresh() throws Exception {
        app = freshApp();
    }

    @Test
    public void galleryShowsPhotosAndAlbums() throws Exception {
        // The taken times 1000, 2000 and 3000 set the order: t is the newest, then b, then a.
        File a = photo("DCIM/Camera", "a.jpg", 1000);
        File b = photo("DCIM/Camera", "b.jpg", 2000);
        File t = photo("Pictures/Trip", "t.jpg", 3000);
        GalleryMainActivity gallery = openGallery(app);

        PictureAdapter pictures = (PictureAdapter) list(gallery.getWindow().getDecorView(), PictureAdapter.class).getAdapter();
        List<String> shown = new ArrayList<>();
        for (ImageEntity e : pictures.getImages()) shown.add(e.getPath());
        // The expected order t, b, a is the inserted photos sorted by DATE_TAKEN in descending
        // order.
        assertEquals(Arrays.asList(t.getPath(), b.getPath(), a.getPath()), shown);

        RecyclerView albums = list(gallery.getWindow().getDecorView(), AlbumListAdapter.class);
        // Robolectric's MediaStore names each bucket after the first folder of its path.
        assertTrue(texts(row(albums, "DCIM")).contains("2"));
        // Tapping an album opens it.
        row(albums, "Pictures").performClick();
        // next reads the intent the album row started and builds AlbumImageActivity from it.
        AlbumImageActivity album = next(gallery, AlbumImageActivity.class);
        // The Trip album holds only t, so its list has exactly one image.
        assertEquals(1, ((PictureAdapter) list(album.getWindow().getDecorView(), PictureAdapter.class).getAdapter()).getImages().size());
    }
}
