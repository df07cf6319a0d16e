/*
 * Exercises the gallery's video paths under Robolectric: the video album's folder and timeline
 * views, the player opened from a photo preview, and the trim screen. Each test calls
 * GalleryVideoMedia.fresh() first, adds media with add() and sync(), then walks the screens with
 * GalleryHomeFixture helpers. Robolectric's media classes are fed by hand: ShadowMediaPlayer is
 * given the clip's length, ShadowMediaMetadataRetriever a frame, and the texture and surface
 * callbacks are called directly, since nothing is drawn. The player test ends by hiding the
 * floating window and stopping the player, because VideoPlayController is a singleton that
 * outlives the activity.
 */
package com.prisario.photoeditor.gallery;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.gallery.activity.GalleryMainActivity;
import com.prisario.photoeditor.gallery.activity.PhotoPreviewActivity;
import com.prisario.photoeditor.gallery.activity.VideoAlbumActivity;
import com.prisario.photoeditor.gallery.activity.VideoCutActivity;
import com.prisario.photoeditor.gallery.activity.VideoPlayActivity;
import com.prisario.photoeditor.gallery.adapter.AlbumListAdapter;
import com.prisario.photoeditor.gallery.adapter.PictureAdapter;
import com.prisario.photoeditor.gallery.adapter.VideoAlbumAdapter;
import com.prisario.photoeditor.gallery.entity.ImageEntity;
import com.prisario.photoeditor.gallery.module.video.control.VideoPlayController;
import com.prisario.photoeditor.gallery.util.GallerySettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import app.gallery.db.MediaDbManager;
import photo.selfie.beauty.candy.camera.R;

import static com.prisario.photoeditor.gallery.GalleryVideoMedia.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browse videos, play one from its preview, grab a frame, trim it. */
@RunWith(RobolectricTestRunner.class)
public class GalleryVideoTest {

    /**
     * Adds one clip, syncs it into the gallery database and tells ShadowMediaPlayer its length so
     * the player can prepare it; returns the first database video, which is this clip while no
     * other video exists.
     */
    private static ImageEntity oneVideo(Application app) throws Exception {
        String path = GalleryVideoMedia.add(app, true, "DCIM/Camera", "clip.mp4", 0xff3366cc, 5000L);
        GalleryVideoMedia.sync();
        // MediaInfo takes the duration, 3000 ms, and a preparation delay of 0 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
        return MediaDbManager.getInstance().getVideos().get(0);
    }

    @Test
    public void videoAlbumListsFoldersThenTimeline() throws Exception {
        Application app = GalleryVideoMedia.fresh();
        oneVideo(app);
        // Timeline mode is turned off so the video album opens on folders; the test turns it back
        // on through the menu.
        GallerySettings.getInstance().setTimelineMode(false);
        // Home, the gallery, its Albums tab, then the album list's video row.
        GalleryMainActivity gallery = GalleryHomeFixture.openGallery(app);
        ((ViewGroup) gallery.findViewById(R.id.main_tab_title)).getChildAt(1).performClick();
        // settle lets the Albums tab load its list before the video row is looked up.
        GalleryHomeFixture.settle();
        // The row is found by the app's own label for videos, so the lookup follows the resources
        // in use.
        GalleryHomeFixture.row(GalleryHomeFixture.list(gallery.getWindow().getDecorView(), AlbumListAdapter.class), app.getString(R.string.video)).performClick();
        VideoAlbumActivity album = GalleryHomeFixture.next(gallery, VideoAlbumActivity.class);
        View screen = album.getWindow().getDecorView();
        // The folder page lists the video's folder.
        GalleryHomeFixture.row(GalleryHomeFixture.list(screen, VideoAlbumAdapter.class), "DCIM");
        // One video in the folder shows as the count (1).
        assertEquals("(1)", ((TextView) album.findViewById(R.id.pic_count)).getText().toString());

        // The toolbar's menu, "View as", then "Timeline": the videos by date replace the folders.
        album.findViewById(R.id.image_main_iv_function_pup).performClick();
        GalleryHomeFixture.choose(R.string.view_as);
        GalleryHomeFixture.choose(R.string.timeline);
        assertTrue(GallerySettings.getInstance().isTimelineMode());
        // The folder list has left the view tree, not just been hidden, so list finds none.
        assertNull(GalleryHomeFixture.list(screen, VideoAlbumAdapter.class));
        RecyclerView timeline = GalleryHomeFixture.list(screen, PictureAdapter.class);
        assertEquals(View.VISIBLE, timeline.getVisibility());
        // Two items: one date header and the single video.
        assertEquals(2, timeline.getAdapter().getItemCount());
        // A date header, then the video's cell with its length.
        assertTrue(((PictureAdapter) timeline.getAdapter()).isHeaderPosition(0));
        // texts gathers the cell's texts as a list, hence the brackets; the 3000 ms duration reads
        // 0:03.
        assertEquals("[0:03]", GalleryHomeFixture.texts(GalleryHomeFixture.cell(timeline, 1)).toString());
    }

    @Test
    public void previewPlaysTheVideoSpeedsZoomsSavesAFrameAndFloats() throws Exception {
        Application app = GalleryVideoMedia.fresh();
        // The photo's taken time 1000 is before the video's 5000, so the video is newest and sits
        // at cell 1 after the header.
        GalleryVideoMedia.add(app, false, "DCIM/Camera", "a.jpg", 0xffcc3366, 1000L);
        ImageEntity video = oneVideo(app);
        // The timeline's newest item is the video: its preview's play icon opens the player on it.
        GalleryMainActivity gallery = GalleryHomeFixture.openGallery(app);
        GalleryHomeFixture.cell(GalleryHomeFixture.list(gallery.getWindow().getDecorView(), PictureAdapter.class), 1).performClick();
        PhotoPreviewActivity preview = GalleryHomeFixture.next(gallery, PhotoPreviewActivity.class);
        preview.findViewById(R.id.preview_video_icon).performClick();
        final VideoPlayActivity activity = GalleryHomeFixture.next(preview, VideoPlayActivity.class);
        VideoPlayController controller = VideoPlayController.getInstance();
        assertFalse(activity.isFinishing());
        // Playback starts asynchronously; settle waits up to about 5 s for isPlaying.
        assertTrue(settle(() -> VideoPlayController.getInstance().isPlaying()));
        assertEquals(video.getPath(), controller.getCurrentEntity().getPath());
        // Only the previewed video is queued, not the photo beside it.
        assertEquals(1, controller.getEntityCount());

        activity.findViewById(R.id.video_overlay_speed).performClick();
        // Opening the speed panel and pressing add once must leave the speed above normal.
        activity.findViewById(R.id.image_speed_add).performClick();
        assertTrue(controller.getSpeed() > 1f);
        activity.findViewById(R.id.video_overlay_scale).performClick();
        assertEquals(1, activity.getScale());
        // The volume key goes through the activity's own onKeyDown; nothing about its effect is
        // asserted.
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));

        // Android hands the TextureView its texture when it first draws it; the frame grabbed from it is saved.
        TextureView texture = activity.getTextureView();
        // The false argument makes a texture that is not in single-buffer mode.
        SurfaceTexture surface = new SurfaceTexture(false);
        texture.setSurfaceTexture(surface);
        // The listener is called with a 720 by 1280 size, as Android would when the view first
        // draws.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 720, 1280);
        activity.findViewById(R.id.video_overlay_capture).performClick();
        // Idling lets the capture screen with its save button come up before it is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.video_capture_save).performClick();
        final File shots = new File(Environment.getExternalStorageDirectory(), "DCIM/Screenshots");
        // Done once DCIM/Screenshots holds exactly one file and the save button has left the view
        // tree.
        assertTrue(settle(() -> shots.list() != null && shots.list().length == 1 && activity.findViewById(R.id.video_capture_save) == null));
        assertTrue(shots.listFiles()[0].getName().endsWith(".png") && shots.listFiles()[0].length() > 0);

        Settings.canDrawOverlays(app);
        // With overlay drawing allowed, the float button below puts the controller in mode 2 and
        // finishes the activity.
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        activity.findViewById(R.id.video_overlay_float).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, controller.getMediaInfo().getMode());
        assertTrue(activity.isFinishing());
        // The controller is a singleton, so its floating window and player are shut here rather
        // than left for later tests.
        controller.hideFloatingWindow();
        controller.stopPlayer();
    }

    @Test
    public void trimmingShowsTheRangeAndSavesUnderANewName() throws Exception {
        Application app = GalleryVideoMedia.fresh();
        ImageEntity video = oneVideo(app);
        // Registers a frame at time 0 for the clip's path, which the trim screen's frame reads
        // then receive.
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(video.getPath()), 0,
                Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888));
        // A real VideoAlbumActivity hosts the launch so the intent it starts can be captured.
        Activity host = Robolectric.buildActivity(VideoAlbumActivity.class).setup().get();
        VideoCutActivity.open(host, video, 1);
        // Robolectric does not start the launched activity, so it is built by hand from the host's
        // recorded intent.
        final VideoCutActivity cut = Robolectric.buildActivity(VideoCutActivity.class, shadowOf(host).getNextStartedActivityForResult().intent)
                .setup().visible().get();
        // Robolectric's SurfaceView makes no surface: tell the screen its surface exists, as Android would.
        cut.surfaceCreated(((android.view.SurfaceView) cut.findViewById(R.id.surfaceView)).getHolder());
        // Saving is enabled only once the screen has the video ready; settle waits for that.
        assertTrue(settle(() -> cut.findViewById(R.id.title_save).isEnabled()));
        // The whole clip is selected at first, so the selected time reads 00:03.
        assertEquals(app.getString(R.string.cut_video_select_time, "00:03"), ((TextView) cut.findViewById(R.id.select_time)).getText().toString());
        cut.findViewById(R.id.title_save).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        String name = new java.io.File(video.getPath()).getName();
        // The proposed name is the file name less its four-character extension, plus _cut:
        // clip.mp4 gives clip_cut.
        assertEquals(name.substring(0, name.length() - 4) + "_cut", ((TextView) dialog.findViewById(R.id.dialog_edittext)).getText().toString());
        dialog.findViewById(R.id.dialog_confirm).performClick();
        // MediaExtractor has no samples under Robolectric: the cut ends in its error path.
        ShadowToast.reset();
        // The wait's own result is not checked: if no toast comes, the assertion below fails on
        // null instead.
        settle(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.video_cut_error), ShadowToast.getTextOfLatestToast());
    }
}
