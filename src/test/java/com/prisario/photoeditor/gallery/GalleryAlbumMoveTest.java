package com.prisario.photoeditor.gallery;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prisario.photoeditor.gallery.activity.AddSelectPictureActivity;
import com.prisario.photoeditor.gallery.activity.GalleryMainActivity;
import com.prisario.photoeditor.gallery.activity.MoveToAlbumActivity;
import com.prisario.photoeditor.gallery.adapter.AlbumListAdapter;
import com.prisario.photoeditor.gallery.adapter.PictureAdapter;
import com.prisario.photoeditor.gallery.base.BaseActivity;
import com.prisario.photoeditor.gallery.entity.GroupEntity;
import com.prisario.photoeditor.gallery.util.FileUtils;
import com.prisario.photoeditor.gallery.util.GallerySettings;
import com.prisario.photoeditor.gallery.util.StoragePaths;
import com.prisario.photoeditor.myview.SquareFrameLayout;

import app.gallery.group.GroupHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.List;

import common.app.gallery.base.popup.PopupItem;
import org.robolectric.Robolectric;
import photo.selfie.beauty.candy.camera.R;

import static com.prisario.photoeditor.gallery.GalleryHomeFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Photos are copied into an album, or moved into a new one made on the spot or on the album page. */
@RunWith(RobolectricTestRunner.class)
public class GalleryAlbumMoveTest {

    private Application app;

    @Before
    public void fresh() throws Exception {
        app = freshApp();
        // Moving into any folder needs the legacy storage the manifest asks for (else only DCIM/, Pictures/ of the storage root).
        ShadowEnvironment.setIsExternalStorageLegacy(true);
    }

    @Test
    public void copyToAlbumAndMoveToNewAlbum() throws Exception {
        File a = photo("DCIM/Camera", "a.jpg", 1000);
        File t = photo("Pictures/Trip", "t.jpg", 2000);
        GalleryMainActivity gallery = openGallery(app);
        RecyclerView timeline = list(gallery.getWindow().getDecorView(), PictureAdapter.class);

        // Copy a into Trip: the chooser lists the new-album row, then the albums.
        cell(timeline, 2).performLongClick();
        gallery.onMenuItemClick(PopupItem.create(R.string.copy_to), null);
        MoveToAlbumActivity copy = next(gallery, MoveToAlbumActivity.class);
        RecyclerView albums = list(copy.getWindow().getDecorView(), RecyclerView.Adapter.class);
        row(albums, "Pictures").performClick();
        settle();
        File copied = new File(t.getParentFile(), a.getName());
        assertTrue(a.exists() && copied.exists());
        assertTrue(copy.isFinishing());
        assertEquals(-1, shadowOf(copy).getResultCode());

        // Move t into a new album, named by the dialog's proposal.
        cell(timeline, 1).performLongClick();
        gallery.onMenuItemClick(PopupItem.create(R.string.move_to), null);
        MoveToAlbumActivity move = next(gallery, MoveToAlbumActivity.class);
        cell(list(move.getWindow().getDecorView(), RecyclerView.Adapter.class), 0).performClick();
        EditText name = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_edittext);
        assertEquals("Album 1", name.getText().toString());
        clickInDialog(R.id.dialog_confirm);
        File moved = new File(StoragePaths.getAlbumPath() + "Album 1", t.getName());
        assertTrue(moved.exists());
        assertFalse(t.exists());
    }

    @Test
    public void newAlbumFromTheAlbumPage() throws Exception {
        // The picker lists the albums of photos: keep photos out of MediaStore's video table, as on a device.
        File a = new File(GalleryVideoMedia.add(GalleryVideoMedia.fresh(), false, "DCIM/Camera", "a.jpg", 0xff3366cc, 1000));
        GalleryMainActivity gallery = openGallery(app);
        ((ViewPager) gallery.findViewById(R.id.main_viewpager)).setCurrentItem(1);
        settle();
        gallery.findViewById(R.id.new_album_button).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_edittext)).setText("Beach");
        clickInDialog(R.id.dialog_confirm);

        // The picker is titled with the album's name; a photo picked there is copied into the album's folder.
        AddSelectPictureActivity pick = next(gallery, AddSelectPictureActivity.class);
        assertEquals("Beach", ((TextView) pick.findViewById(R.id.select_title)).getText().toString());
        row((RecyclerView) pick.findViewById(R.id.album_recyclerview), "DCIM").performClick();
        settle();
        cell((RecyclerView) pick.findViewById(R.id.picture_recyclerview), 1).findViewById(R.id.item_image_select).performClick();
        pick.findViewById(R.id.select_confirm).performClick();
        settle();
        assertTrue(new File(FileUtils.getAlbumDir("Beach"), a.getName()).exists());
        assertTrue(pick.isFinishing());
    }

    /** The picker's albums are grid cells in the grid view setting and rows in the list one. */
    @Test
    public void pickerAlbumsFollowTheViewSetting() throws Exception {
        GalleryVideoMedia.add(GalleryVideoMedia.fresh(), false, "DCIM/Camera", "a.jpg", 0xff3366cc, 1000);
        openGallery(app);
        for (boolean listView : new boolean[]{false, true}) {
            GallerySettings.getInstance().setListView(listView);
            Intent intent = new Intent(app, AddSelectPictureActivity.class)
                    .putExtra(BaseActivity.GROUP_ENTITY, new GroupEntity(3, "Beach"));
            AddSelectPictureActivity pick = Robolectric.buildActivity(AddSelectPictureActivity.class, intent).setup().visible().get();
            settle();
            View album = row((RecyclerView) pick.findViewById(R.id.album_recyclerview), "DCIM");
            assertEquals(!listView, ((ViewGroup) album).getChildAt(0) instanceof SquareFrameLayout);
        }
    }

    /** A drag in reversed order with the hidden albums folded away keeps them below the divider. */
    @Test
    public void dragWithHiddenAlbumsFoldedKeepsThemHidden() throws Exception {
        // Photos only, kept out of MediaStore's video table as on a device.
        Application media = GalleryVideoMedia.fresh();
        GalleryVideoMedia.add(media, false, "DCIM/Camera", "a.jpg", 0xff3366cc, 4000);
        GalleryVideoMedia.add(media, false, "Pictures/Trip", "b.jpg", 0xff3366cc, 3000);
        GalleryVideoMedia.add(media, false, "Documents/Scans", "c.jpg", 0xff3366cc, 2000);
        GalleryVideoMedia.add(media, false, "Download/Saved", "d.jpg", 0xff3366cc, 1000);
        // Two albums were hidden below the divider before.
        GallerySettings.getInstance().setDividerIndex(2);
        GallerySettings.getInstance().setListView(true);
        GalleryMainActivity gallery = openGallery(app);
        ((ViewPager) gallery.findViewById(R.id.main_viewpager)).setCurrentItem(1);
        settle();
        // Reversed order, select mode, and the hidden albums folded away under the divider row.
        gallery.onMenuItemClick(PopupItem.create(R.string.sort_reverse), null);
        settle();
        RecyclerView albums = list(gallery.getWindow().getDecorView(), AlbumListAdapter.class);
        String first = ((TextView) cell(albums, 0).findViewById(R.id.album_item_title)).getText().toString();
        String second = ((TextView) cell(albums, 1).findViewById(R.id.album_item_title)).getText().toString();
        cell(albums, 0).performLongClick();
        settle();
        cell(albums, 2).performClick();
        settle();

        // The second album's handle dragged one row up: the two shown albums swap.
        View row = cell(albums, 1);
        View handle = row.findViewById(R.id.drag_handle);
        float x = row.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
        float y = row.getTop() + handle.getTop() + handle.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        albums.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 3; step++) {
            albums.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 10, MotionEvent.ACTION_MOVE, x, y - step * (row.getHeight() + 10) / 3f, 0));
        }
        albums.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, x, y - row.getHeight() - 10, 0));
        settle();
        // The rows show the two albums in their new order, and the selection stays with its album.
        assertEquals(second, ((TextView) cell(albums, 0).findViewById(R.id.album_item_title)).getText().toString());
        assertEquals(first, ((TextView) cell(albums, 1).findViewById(R.id.album_item_title)).getText().toString());
        assertFalse(cell(albums, 0).isSelected());
        assertTrue(cell(albums, 1).isSelected());

        // Loaded again: the two shown albums in their new order, the hidden ones still below the divider.
        List<GroupEntity> groups = GroupHelper.getAllGroups(app);
        assertEquals(second, groups.get(0).getName());
        assertEquals(first, groups.get(1).getName());
        assertEquals(1, groups.get(2).getDisplayState());
    }
}
