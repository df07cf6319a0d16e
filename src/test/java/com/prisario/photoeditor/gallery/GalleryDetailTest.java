/*
 * Robolectric tests of the photo details screen and of the Set as action. Each test seeds one
 * photo through GalleryVideoMedia so that it sits only in the images table, and may write EXIF
 * tags into the file with ExifInterface. It then opens the gallery, long-presses the photo at
 * timeline cell 1 and sends the action straight to onMenuItemClick. The details tests read
 * DetailActivity's text views. The Set as test follows the chooser's wrapped intent to
 * SetWallpaperActivity and runs that screen until it finishes.
 */
package com.prisario.photoeditor.gallery;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.camerapro.CameraProJobsTest;
import com.prisario.gallery.activity.SetWallpaperActivity;
import com.prisario.photoeditor.gallery.activity.DetailActivity;
import com.prisario.photoeditor.gallery.activity.GalleryMainActivity;
import com.prisario.photoeditor.gallery.adapter.PictureAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

import common.app.gallery.base.popup.PopupItem;
import photo.selfie.beauty.candy.camera.R;

import static com.prisario.photoeditor.gallery.GalleryHomeFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A photo's details show its file, EXIF values and GPS position; "Set as" sets it as wallpaper. */
@RunWith(RobolectricTestRunner.class)
public class GalleryDetailTest {

    /**
     * Holds the context that fresh() gets from GalleryVideoMedia.fresh(); it is used to seed
     * photos and to open the gallery.
     */
    private Application app;

    @Before
    public void fresh() throws Exception {
        // freshApp() runs first, but its return value is not kept; app comes from the call below.
        freshApp();
        // Photos only in the images table, so the details treat them as photos.
        app = GalleryVideoMedia.fresh();
    }

    @Test
    public void detailsShowExifAndGps() throws Exception {
        File a = new File(GalleryVideoMedia.add(app, false, "DCIM/Camera", "a.jpg", 0xff0000, 1000));
        // The tags are written into the file and saved before the gallery opens, so the details
        // screen reads them from disk.
        ExifInterface exif = new ExifInterface(a.getPath());
        // GPS values are degree, minute and second rationals: 37 degrees 30 minutes south gives
        // -(37 + 30/60) = -37.5, and 122 degrees 15 minutes east gives 122 + 15/60 = 122.25.
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "37/1,30/1,0/1");
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "S");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "122/1,15/1,0/1");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
        // ISO 200 and white balance 0, which EXIF defines as auto, must come back as ISO200 and
        // AWB in the EXIF text.
        exif.setAttribute(ExifInterface.TAG_PHOTOGRAPHIC_SENSITIVITY, "200");
        exif.setAttribute(ExifInterface.TAG_WHITE_BALANCE, "0");
        exif.saveAttributes();
        GalleryMainActivity gallery = openGallery(app);

        RecyclerView timeline = list(gallery.getWindow().getDecorView(), PictureAdapter.class);
        cell(timeline, 1).performLongClick();
        gallery.onMenuItemClick(PopupItem.create(R.string.main_exif), null);
        DetailActivity detail = next(gallery, DetailActivity.class);

        assertEquals(a.getPath(), ((TextView) detail.findViewById(R.id.item_info_path)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.item_info_file_info)).getText().toString().startsWith(a.getName()));
        String shown = ((TextView) detail.findViewById(R.id.item_info_exif_data)).getText().toString();
        // The shown text is passed as the failure message, so a mismatch prints what the screen
        // held.
        assertTrue(shown, shown.contains("ISO200") && shown.contains("AWB"));
        // The southern latitude comes out negative, and the two values are joined by a comma and a
        // space.
        assertEquals("-37.5, 122.25", ((TextView) detail.findViewById(R.id.item_info_location)).getText().toString());
    }

    /** "Set as" offers the wallpaper screen in the system's chooser; it sets the photo as wallpaper. */
    @Test
    @Config(shadows = CameraProJobsTest.WallpaperShadow.class)
    public void setAsOffersTheWallpaperScreen() throws Exception {
        File a = new File(GalleryVideoMedia.add(app, false, "DCIM/Camera", "a.jpg", 0xff0000, 1000));
        GalleryMainActivity gallery = openGallery(app);
        RecyclerView timeline = list(gallery.getWindow().getDecorView(), PictureAdapter.class);
        cell(timeline, 1).performLongClick();
        gallery.onMenuItemClick(PopupItem.create(R.string.set_up_photos), null);
        // Set as starts the system chooser rather than a target; the intent it wraps is what
        // candidate activities are resolved against.
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String offered = null;
        // The wrapped intent is resolved through the package manager; offered stays null unless
        // SetWallpaperActivity is among the matches, and then the assert below fails.
        for (ResolveInfo target : app.getPackageManager().queryIntentActivities(attach, 0)) {
            if (SetWallpaperActivity.class.getName().equals(target.activityInfo.name)) offered = target.activityInfo.name;
        }
        assertEquals(SetWallpaperActivity.class.getName(), offered);

        // The device's MediaStore serves the photo's bytes to the target the chooser starts.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(attach.getData(), () -> {
            try {
                return new FileInputStream(a);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        SetWallpaperActivity screen = Robolectric.buildActivity(SetWallpaperActivity.class,
                new Intent(attach).setClassName(app, offered)).setup().visible().get();
        // The image loads asynchronously, so up to 40 settle rounds wait for the confirm button to
        // show. A screen that never gets ready then fails the asserts instead of looping forever.
        for (int i = 0; i < 40 && screen.findViewById(R.id.crop_complete).getVisibility() != View.VISIBLE; i++) settle();
        screen.findViewById(R.id.crop_complete).performClick();
        // Setting the wallpaper also completes asynchronously; the same 40-round bound applies
        // before checking that the screen closed and showed the success toast.
        for (int i = 0; i < 40 && !screen.isFinishing(); i++) settle();
        assertTrue(screen.isFinishing());
        assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    /** The details show the f-number of the photo's APEX aperture value: Av 6 is f/8. */
    @Test
    public void detailsShowTheFNumberOfTheApertureValue() throws Exception {
        File a = new File(GalleryVideoMedia.add(app, false, "DCIM/Camera", "a.jpg", 0xff0000, 1000));
        ExifInterface exif = new ExifInterface(a.getPath());
        // APEX aperture value 6 gives the f-number 2^(Av/2) = 2^3 = 8, which the details must show
        // as f/8.0.
        exif.setAttribute(ExifInterface.TAG_APERTURE_VALUE, "6/1");
        exif.saveAttributes();
        GalleryMainActivity gallery = openGallery(app);

        cell(list(gallery.getWindow().getDecorView(), PictureAdapter.class), 1).performLongClick();
        gallery.onMenuItemClick(PopupItem.create(R.string.main_exif), null);
        DetailActivity detail = next(gallery, DetailActivity.class);

        String shown = ((TextView) detail.findViewById(R.id.item_info_exif_data)).getText().toString();
        assertTrue(shown, shown.contains("f/8.0"));
    }
}
