/*
 * Chooses the slideshow's animation and play time on the settings screen, which the video album's
 * menu opens. The test checks that both GallerySettings and the static GalleryConfig.playTime are
 * updated. It then starts a slideshow from the same menu and advances the paused main-looper clock
 * to watch the ViewPager step. Finally a touch on the slide layout ends the show: the controller
 * is dropped, the layout is hidden and the page stops moving.
 */
package com.prisario.photoeditor.gallery;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.prisario.photoeditor.gallery.activity.PhotoPreviewActivity;
import com.prisario.photoeditor.gallery.activity.SettingActivity;
import com.prisario.photoeditor.gallery.activity.VideoAlbumActivity;
import com.prisario.photoeditor.gallery.module.slide.viewpager.SlideController;
import com.prisario.photoeditor.gallery.util.GalleryConfig;
import com.prisario.photoeditor.gallery.util.GallerySettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import common.app.gallery.base.popup.PopupItem;
import photo.selfie.beauty.candy.camera.R;

import static com.prisario.photoeditor.gallery.GalleryVideoMedia.get;
import static com.prisario.photoeditor.gallery.GalleryVideoMedia.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The slideshow's settings are chosen in the gallery settings, then a slideshow plays and a touch ends it. */
@RunWith(RobolectricTestRunner.class)
public class GallerySlideTest {

    @Test
    public void settingsChosenThenSlideshowAdvancesUntilTouched() throws Exception {
        Application app = GalleryVideoMedia.fresh();
        GalleryVideoMedia.add(app, true, "DCIM/Camera", "a.mp4", 0xff3366cc, 5000L);
        GalleryVideoMedia.add(app, true, "DCIM/Camera", "b.mp4", 0xffcc6633, 6000L);
        GalleryVideoMedia.sync();
        // Turned off before the album screen is built, so the album screen starts with the mode
        // already off.
        GallerySettings.getInstance().setTimelineMode(false);
        final VideoAlbumActivity album = Robolectric.buildActivity(VideoAlbumActivity.class, new Intent(app, VideoAlbumActivity.class)).setup().get();
        // The count view serves as the popup anchor for the menu calls made directly below.
        View anchor = album.findViewById(R.id.pic_count);

        album.onMenuItemClick(PopupItem.create(R.string.setting), anchor);
        Intent settingIntent = shadowOf(album).getNextStartedActivity();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, settingIntent).setup().get();
        setting.findViewById(R.id.setting_slide_anim).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.cube_layout).performClick();
        dialog.findViewById(R.id.dialog_confirm).performClick();
        // Choosing the cube layout and confirming stores animation type 4.
        assertEquals(4, GallerySettings.getInstance().getSlideAnimType());
        setting.findViewById(R.id.setting_play_time).performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.s3_layout).performClick();
        dialog.findViewById(R.id.dialog_confirm).performClick();
        // The s3 choice stores 3 in the settings and also in the static GalleryConfig.playTime.
        assertEquals(3, GallerySettings.getInstance().getPlayTime());
        assertEquals(3, GalleryConfig.playTime);

        // Both videos are in one folder: one album.
        assertTrue(settle(() -> "(1)".equals(((android.widget.TextView) album.findViewById(R.id.pic_count)).getText().toString())));
        album.onMenuItemClick(PopupItem.create(R.string.play_slide_show), anchor);
        Intent slideIntent = shadowOf(album).getNextStartedActivity();
        // The slideshow starts the preview with the boolean extra "slide" set to true.
        assertTrue(slideIntent.getBooleanExtra("slide", false));
        PhotoPreviewActivity preview = Robolectric.buildActivity(PhotoPreviewActivity.class, slideIntent).setup().visible().get();
        // The controller and its pager are private, so they are read by reflection.
        SlideController slide = (SlideController) get(preview, PhotoPreviewActivity.class, "mSlideController");
        ViewPager pager = (ViewPager) get(slide, SlideController.class, "viewPager");
        assertTrue(slide.isPlaying());
        int first = pager.getCurrentItem();
        // The first change waits 2 s, the next ones the interval plus one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(first + 1, pager.getCurrentItem());
        // 4100 ms is the 3 s play time plus one second, plus the same 100 ms margin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
        assertEquals(first + 2, pager.getCurrentItem());

        View touch = preview.findViewById(R.id.preview_slide_layout);
        long now = SystemClock.uptimeMillis();
        touch.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // One ACTION_DOWN is enough; the preview drops its controller at once.
        assertNull(get(preview, PhotoPreviewActivity.class, "mSlideController"));
        assertEquals(View.GONE, touch.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // 5 s is longer than the 4 s step, so an unchanged page shows that no timer is still
        // running.
        assertEquals(first + 2, pager.getCurrentItem());
    }
}
