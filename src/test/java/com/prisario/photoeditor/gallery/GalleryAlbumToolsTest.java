/*
 * Robolectric tests of album-level tools. On an album screen they cover favouring, details and
 * column count; from the main gallery's album page they cover details, cover, exclusion and
 * rename. Album actions follow one order: selectAlbum switches to the album page and long-presses
 * an album. The action is then sent straight to onMenuItemClick, and next() follows the activity
 * it starts. Results are checked in MediaDbManager's stored records, in GallerySettings and on
 * disk, not only on screen.
 */
package com.prisario.photoeditor.gallery;

import android.app.Application;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prisario.photoeditor.gallery.activity.AlbumImageActivity;
import com.prisario.photoeditor.gallery.activity.DetailActivity;
import com.prisario.photoeditor.gallery.activity.DetailAlbumActivity;
import com.prisario.photoeditor.gallery.activity.ExcludeAlbumActivity;
import com.prisario.photoeditor.gallery.activity.GalleryMainActivity;
import com.prisario.photoeditor.gallery.activity.SetCoverActivity;
import com.prisario.photoeditor.gallery.adapter.AlbumListAdapter;
import com.prisario.photoeditor.gallery.adapter.PictureAdapter;
import com.prisario.photoeditor.gallery.entity.GroupEntity;
import com.prisario.photoeditor.gallery.util.GallerySettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import app.gallery.db.MediaDbManager;
import common.app.gallery.base.popup.PopupItem;
import photo.selfie.beauty.candy.camera.R;

import static com.prisario.photoeditor.gallery.GalleryHomeFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** An album's photos are managed on its screen; albums are renamed, excluded, given a cover, inspected. */
@RunWith(RobolectricTestRunner.class)
public class GalleryAlbumToolsTest {

    /**
     * Rebuilt in fresh() before each test and passed to openGallery.
     */
    private Application app;

    @Before
    public void fresh() throws Exception {
        app = freshApp();
        // Renaming a folder needs the legacy storage the manifest asks for.
        ShadowEnvironment.setIsExternalStorageLegacy(true);
    }

    @Test
    public void albumScreenFavouriteDetailsColumns() throws Exception {
        File t = photo("Pictures/Trip", "t.jpg", 1000);
        GalleryMainActivity gallery = openGallery(app);
        // A click, not a long press, on the Pictures row opens its album screen, which holds t.
        row(list(gallery.getWindow().getDecorView(), AlbumListAdapter.class), "Pictures").performClick();
        AlbumImageActivity album = next(gallery, AlbumImageActivity.class);
        RecyclerView grid = list(album.getWindow().getDecorView(), PictureAdapter.class);

        // Select the photo and favour it: it is stored as a favourite.
        cell(grid, 1).performLongClick();
        album.findViewById(R.id.select_menu).performClick();
        choose(R.string.collection);
        // Index 0 is t, the only photo; the flag is read back from MediaDbManager, so the
        // favourite must be stored, not just drawn.
        assertTrue(MediaDbManager.getInstance().getAllImagesByTime().get(0).isFavorite());

        // Details of the selection open with that photo.
        cell(grid, 1).performLongClick();
        album.findViewById(R.id.select_menu).performClick();
        choose(R.string.main_exif);
        DetailActivity detail = next(album, DetailActivity.class);
        // The path field must show t's full path.
        assertEquals(t.getPath(), ((TextView) detail.findViewById(R.id.item_info_path)).getText().toString());

        // Three columns, picked in the toolbar menu's columns row: stored and applied to the grid.
        album.findViewById(R.id.image_main_iv_function_pup).performClick();
        // The columns row opens a second choice, where the entry for 3 is picked.
        choose(R.string.display_columns);
        choose(3);
        assertEquals(3, GallerySettings.getInstance().getColumnCount());
        // The span count is read from the live grid, so the new setting must be applied at once
        // and not only on the next launch.
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
    }

    /** The album page with the album showing this name selected. */
    private static RecyclerView selectAlbum(GalleryMainActivity gallery, String name) throws Exception {
        ((ViewPager) gallery.findViewById(R.id.main_viewpager)).setCurrentItem(1);
        // Settling before the lookup lets the page switch and the album list finish loading.
        settle();
        RecyclerView albums = list(gallery.getWindow().getDecorView(), AlbumListAdapter.class);
        // The long press enters selection for that album; the album menu actions sent afterwards
        // act on it.
        row(albums, name).performLongClick();
        settle();
        // The list is returned for callers that need its rows; the tests here ignore it.
        return albums;
    }

    @Test
    public void albumRenameCoverDetailsExclude() throws Exception {
        // t (2000) and u (3000) share Pictures/Trip, giving the Pictures album two photos to
        // choose a cover from; a in DCIM/Camera is the rename target.
        File a = photo("DCIM/Camera", "a.jpg", 1000);
        File t = photo("Pictures/Trip", "t.jpg", 2000);
        File u = photo("Pictures/Trip", "u.jpg", 3000);
        GalleryMainActivity gallery = openGallery(app);

        // Details of the album.
        selectAlbum(gallery, "Pictures");
        // Details of the selected Pictures album open DetailAlbumActivity, whose name field must
        // show the album name.
        gallery.onMenuItemClick(PopupItem.create(R.string.main_exif), null);
        DetailAlbumActivity details = next(gallery, DetailAlbumActivity.class);
        assertEquals("Pictures", ((TextView) details.findViewById(R.id.detail_name)).getText().toString());

        // Cover: the older photo, picked on the cover screen, is stored as the album's cover.
        gallery.onMenuItemClick(PopupItem.create(0, R.string.set_cover), null);
        SetCoverActivity cover = next(gallery, SetCoverActivity.class);
        RecyclerView picks = list(cover.getWindow().getDecorView(), RecyclerView.Adapter.class);
        // Cell 2 of the cover screen is t, the older photo, whose path the assert expects as the
        // cover; one click stores it and closes the screen.
        cell(picks, 2).performClick();
        settle();
        assertTrue(cover.isFinishing());
        // The cover is read back through album(), which also searches excluded albums.
        assertEquals(t.getPath(), album("Pictures").getCoverPath());

        // Exclude: the switch hides the album from the album list.
        gallery.onMenuItemClick(PopupItem.create(R.string.exclude_album), null);
        ExcludeAlbumActivity exclude = next(gallery, ExcludeAlbumActivity.class);
        // The switch on the Pictures row is clicked, not the row itself, to toggle exclusion.
        row(list(exclude.getWindow().getDecorView(), RecyclerView.Adapter.class), "Pictures").findViewById(R.id.exclude_switch).performClick();
        settle();
        // Excluded albums stay stored: the full list is not empty, and Pictures in it carries the
        // excluded flag.
        assertFalse(MediaDbManager.getInstance().getAlbumsIncludingExcluded().isEmpty());
        assertTrue(album("Pictures").isExcluded());

        // Rename: the folder takes the name typed in the dialog.
        selectAlbum(gallery, "DCIM");
        // Rename acts on DCIM, the album now selected, whose folder holds a.
        gallery.onMenuItemClick(PopupItem.create(R.string.main_rename), null);
        EditText name = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_edittext);
        // t sits in root/Pictures/Trip, so three parents up is the storage root, and camera is
        // root/DCIM/Camera, the folder holding a.
        File camera = new File(t.getParentFile().getParentFile().getParentFile(), "DCIM/Camera");
        name.setText("Holiday");
        clickInDialog(R.id.dialog_confirm);
        // Only the last path segment is renamed: a ends up in root/DCIM/Holiday, and DCIM/Camera
        // no longer exists.
        assertTrue(new File(camera.getParentFile(), "Holiday/" + a.getName()).exists());
        assertFalse(camera.exists());
        // u is still in Pictures/Trip, which shows that the rename touched only the selected
        // album's folder.
        assertTrue(u.exists());
    }

    /**
     * Scans every stored album by name, excluded ones included, and returns the first match. An
     * unknown name fails the test at once with an AssertionError naming the album, rather than
     * with a null dereference later.
     */
    private static GroupEntity album(String name) {
        for (GroupEntity g : MediaDbManager.getInstance().getAlbumsIncludingExcluded()) if (name.equals(g.getName())) return g;
        throw new AssertionError("no album " + name);
    }
}
