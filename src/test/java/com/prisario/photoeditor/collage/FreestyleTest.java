/*
 * Runs the free-layout collage from start to finish under Robolectric. Two photos are written to
 * the device, and the home free button leads through the picker into FreestyleActivity. A gradient
 * background is then confirmed and the picture saved. The save is checked only through the
 * ShareActivity intent it starts: the saved file's folder, width, MediaStore row and a corner
 * pixel matched against the gradient resource. A back press then feeds the editor's result into
 * the picker, whose private selection is read by reflection.
 */
package com.prisario.photoeditor.collage;

import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.activity.MainActivity;
import com.prisario.photoeditor.activity.PictureSelectActivity;
import com.prisario.photoeditor.activity.ShareActivity;
import com.prisario.photoeditor.utils.CameraPrefs;
import com.prisario.photoeditor.utils.EditorConfigs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import photo.selfie.beauty.candy.camera.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home free, two photos picked, laid out freely, then saved and shared. */
@RunWith(RobolectricTestRunner.class)
public class FreestyleTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void arrangeSaveAndShare() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Prepares the device state every collage test relies on, so it must run before any photo
        // is written or activity opened.
        Collage.device(app);
        Collage.photo("DCIM/Camera", "a.png", 30, 40, 0xFFFF0000, 200);
        Collage.photo("DCIM/Camera", "b.png", 40, 30, 0xFF00FF00, 100);
        MainActivity home = Collage.home(app);
        final PictureSelectActivity picker = Collage.pickTwo(home, R.id.main_free_btn);

        final FreestyleActivity free = Collage.start(FreestyleActivity.class, shadowOf(picker).getNextStartedActivity());
        // until returns the condition's outcome, so the assert fails if the two photos never
        // finish loading into the view.
        assertTrue(Collage.until(() -> free.mFreeStyleView.getFreestyleCount() == 2));
        // Background -> Gradient: the tapped tile, kept, is the background of the saved picture.
        free.findViewById(R.id.menu_background).performClick();
        Collage.until(() -> true);
        free.findViewById(R.id.btn_gradient_color).performClick();
        RecyclerView gradients = free.findViewById(R.id.rv_gradient);
        // Gradient position 2 here pairs with EditorConfigs.presetIds[2] below; if one index
        // changes without the other, the final pixel check compares unrelated colours.
        Collage.tapItem(gradients, 2);
        ((View) gradients.getParent()).findViewById(R.id.btn_confirm).performClick();
        // The storage folder is read before saving so the saved file's parent can be compared with
        // it exactly.
        final String folder = CameraPrefs.getInstance().getStoragePath();
        free.findViewById(R.id.action_save).performClick();
        assertTrue(Collage.until(() -> shadowOf(free).peekNextStartedActivity() != null));
        Intent share = shadowOf(free).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        File saved = new File(share.getStringExtra(ShareActivity.KEY_PATH));
        assertEquals(folder, saved.getParent());
        // The freestyle export is getExportResolution wide, while the grid and stitch tests expect
        // the large export resolution.
        assertEquals(CameraPrefs.getInstance().getExportResolution(), Collage.size(saved.getPath())[0]);
        assertNotNull(Collage.Media.row(saved.getPath()));
        int gradient = BitmapFactory.decodeResource(free.getResources(), EditorConfigs.presetIds[2]).getPixel(0, 0);
        // The saved picture's pixel at (2, 2) must equal the gradient's top-left pixel, which
        // shows the chosen tile fills the picture's edge.
        assertEquals(gradient, BitmapFactory.decodeFile(saved.getPath()).getPixel(2, 2));

        // Back returns the photos to the picker, which keeps them selected.
        free.onBackPressed();
        // The picker started the freestyle screen for a result, so replaying that same intent with
        // the editor's result code and data runs the picker's own result handling.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent,
                shadowOf(free).getResultCode(), shadowOf(free).getResultIntent());
        // photoSelector is private and is reached through Collage.field; the count of 2 shows the
        // back trip neither dropped nor duplicated the selection.
        assertEquals(2, ((com.prisario.photoeditor.adapter.SelectionManager) Collage.field(picker, "photoSelector")).getPhotos().size());
    }
}
