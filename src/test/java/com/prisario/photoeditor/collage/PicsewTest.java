/*
 * Checks the stitch screen, reached from the home picsew button with two photos of different
 * shapes. Border colour 1 is picked and checked against the colour array, then the picture is
 * saved. The saved PNG's size is rebuilt from the export width, the on-screen border and each
 * photo's aspect ratio, and two pixels confirm the stacking order. Next, the order sheet's add row
 * is used repeatedly with one photo result until the nine-photo limit stops it. Finally the sheet
 * is closed.
 */
package com.prisario.photoeditor.collage;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.MainActivity;
import com.prisario.photoeditor.activity.PicsewActivity;
import com.prisario.photoeditor.activity.PictureSelectActivity;
import com.prisario.photoeditor.activity.ShareActivity;
import com.prisario.photoeditor.utils.CameraPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import photo.selfie.beauty.candy.camera.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home picsew, two photos picked, a border colour chosen, stitched one under the other, saved and shared. */
@RunWith(RobolectricTestRunner.class)
public class PicsewTest {

    @Test
    public void stitchFromHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Collage.device(app);
        Collage.photo("DCIM/Camera", "a.png", 30, 40, 0xFFFF0000, 200);
        Collage.photo("DCIM/Camera", "b.png", 40, 20, 0xFF00FF00, 100);
        MainActivity home = Collage.home(app);
        final PictureSelectActivity picker = Collage.pickTwo(home, R.id.main_picsew_btn);

        final PicsewActivity sew = Collage.start(PicsewActivity.class, shadowOf(picker).getNextStartedActivity());
        RecyclerView list = sew.findViewById(R.id.pic_sew_recycler_view);
        // One list row per picked photo.
        assertEquals(2, list.getAdapter().getItemCount());
        sew.findViewById(R.id.border).performClick();
        Collage.until(() -> true);
        assertEquals(android.view.View.VISIBLE, sew.findViewById(R.id.function_view_group).getVisibility());
        // The colour list is two private fields deep, first mBorderView in the activity, then
        // mColorRecyclerView inside it, both read by reflection.
        RecyclerView colors = (RecyclerView) Collage.field(Collage.field(sew, "mBorderView"), "mColorRecyclerView");
        Collage.tapItem(colors, 1);
        // Row 1 of the colour list maps to entry 1 of the shared text-sticker colour array.
        assertEquals(app.getResources().getIntArray(R.array.photoeditor_text_sticker_color_picker_colors)[1], sew.getBorderColor());
        sew.onBackPressed();
        Collage.until(() -> true);

        final String folder = CameraPrefs.getInstance().getStoragePath();
        sew.findViewById(R.id.save_btn).performClick();
        assertTrue(Collage.until(() -> shadowOf(sew).peekNextStartedActivity() != null));
        Intent share = shadowOf(sew).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        File png = new File(share.getStringExtra(ShareActivity.KEY_PATH));
        assertEquals(folder, png.getParent());
        assertTrue(png.getName().endsWith(".png"));
        assertNotNull(Collage.Media.row(png.getPath()));
        // Each photo at the export width less the borders (4dp on the list, scaled up with it), one
        // under the other: red 30x40 on top, green 40x20 below. (Canvas fills such as the border
        // colour draw nothing under Robolectric's graphics, so only the photos' pixels are read.)
        int width = CameraPrefs.getInstance().getExportResolutionLarge();
        // The 4dp screen border is scaled by the export width over the list's on-screen width and
        // rounded. For example, with density 1, width 1080 and a 360px list, 4 * 1 * 1080 / 360 =
        // 12.
        int edge = Math.round(4 * app.getResources().getDisplayMetrics().density * width / list.getWidth());
        int inner = width - 2 * edge;
        // Each photo keeps its aspect ratio at the inner width, using integer division, with a
        // border above, between and below. Continuing the example with inner 1056: 12 + 42240/30 =
        // 1408, plus 12 + 21120/40 = 528, plus 12, gives 1972.
        int height = edge + 40 * inner / 30 + edge + 20 * inner / 40 + edge;
        assertEquals(width, Collage.size(png.getPath())[0]);
        assertEquals(height, Collage.size(png.getPath())[1]);
        Bitmap saved = BitmapFactory.decodeFile(png.getPath());
        // Ten pixels inside each outer border, at mid-width, fall inside the first photo (red) and
        // the last photo (green), which proves the top-to-bottom order.
        assertEquals(0xFFFF0000, saved.getPixel(width / 2, edge + 10));
        assertEquals(0xFF00FF00, saved.getPixel(width / 2, height - edge - 10));

        // The order sheet's add row opens the picker; the photo picked there joins the stitch, up to 9.
        sew.findViewById(R.id.pic_sew_sort).performClick();
        final RecyclerView sheet = sew.findViewById(R.id.sheet_recycler_view);
        assertTrue(Collage.until(() -> sheet.getChildCount() > 0 && sheet.getChildAt(0).getHeight() > 0));
        Collage.tapItem(sheet, 0);
        // getNextStartedActivity also removes the intent, so the checks in the loop below see only
        // starts made after this one.
        Intent pick = shadowOf(sew).getNextStartedActivity();
        assertEquals(PictureSelectActivity.class.getName(), pick.getComponent().getClassName());
        PictureSelectActivity one = Collage.start(PictureSelectActivity.class, pick);
        final RecyclerView all = one.findViewById(R.id.recycler_view);
        assertTrue(Collage.until(() -> all.getAdapter().getItemCount() >= 2));
        // Tapping photo 0 in this single-photo picker is expected to finish it with that photo as
        // its result.
        Collage.tapItem(all, 0);
        // The same picker result is replayed for counts 3 to 9, and each replay adds one row.
        // Tapping the add row starts the picker again only while fewer than nine photos are
        // stitched.
        for (int i = 3; i <= 9; i++) {
            shadowOf(sew).receiveResult(pick, shadowOf(one).getResultCode(), shadowOf(one).getResultIntent());
            assertEquals(i, list.getAdapter().getItemCount());
            Collage.tapItem(sheet, 0);
            assertEquals(i < 9, shadowOf(sew).getNextStartedActivity() != null);
        }
        // At nine, the add row shows the amount tip formatted with 9 instead of opening the
        // picker.
        assertEquals(String.format(app.getString(R.string.collage_photo_amount_tip), 9), ShadowToast.getTextOfLatestToast());
        sew.findViewById(R.id.close_expand_btn).performClick();
        assertTrue(Collage.until(() -> !sheet.isShown()));
    }
}
