package com.prisario.photoeditor.collage;

import android.app.Application;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.MainActivity;
import com.prisario.photoeditor.activity.PicsewActivity;
import com.prisario.photoeditor.activity.PictureSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import photo.selfie.beauty.candy.camera.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 28: home picsew, two photos picked, stitched one under the other (the save does not run here). */
@RunWith(RobolectricTestRunner.class)
public class PicsewTest {

    @Test
    public void stitchFromHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Collage.device(app);
        Collage.photo("DCIM/Camera", "a.png", 30, 40, 0xFFFF0000, 200);
        Collage.photo("DCIM/Camera", "b.png", 40, 20, 0xFF00FF00, 100);
        MainActivity home = Collage.home(app);
        home.findViewById(R.id.main_picsew_btn).performClick();
        final PictureSelectActivity picker = Collage.start(PictureSelectActivity.class, shadowOf(home).getNextStartedActivity());
        Collage.syncMedia();
        final RecyclerView all = (RecyclerView) Collage.field(picker, "mAllImageRecyclerView");
        assertTrue(Collage.until(() -> all.getAdapter().getItemCount() == 2));
        Collage.tapItem(all, 0);
        Collage.tapItem(all, 1);
        picker.findViewById(R.id.select_btn_next).performClick();

        final PicsewActivity sew = Collage.start(PicsewActivity.class, shadowOf(picker).getNextStartedActivity());
        // As far as it runs here: the stitch list holds the picked photos and the border panel opens
        // and closes. The save (savePic) stops under Robolectric: the list never gets a height, so
        // the sticker layer is 0 high and Bitmap.createBitmap throws (see the collage report).
        assertEquals(2, ((RecyclerView) sew.findViewById(R.id.pic_sew_recycler_view)).getAdapter().getItemCount());
        sew.findViewById(R.id.border).performClick();
        Collage.until(() -> true);
        assertEquals(android.view.View.VISIBLE, sew.findViewById(R.id.function_view_group).getVisibility());
        sew.onBackPressed();
    }
}
