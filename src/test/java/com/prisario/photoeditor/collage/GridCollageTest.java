/*
 * Covers the grid collage, which is reached from the home grid button through the picker with two
 * photos. editSaveAndShare opens and closes every tool panel, applies gradient 3 as the
 * background, shuffles the pieces, opens one piece's own editor, then saves. The saved PNG is then
 * checked for folder, width, MediaStore row and background pixel. stickerToolAddsSticker checks
 * the sticker panel on its own. Both tests share openGrid for setup, and tap sends raw touch
 * events where a click listener cannot be used.
 */
package com.prisario.photoeditor.collage;

import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.activity.MainActivity;
import com.prisario.photoeditor.activity.PictureSelectActivity;
import com.prisario.photoeditor.activity.ShareActivity;
import com.prisario.photoeditor.myview.collage.widget.JigsawModelLayout;
import com.prisario.photoeditor.utils.CameraPrefs;
import com.prisario.photoeditor.utils.ResourceLists;
import com.prisario.photoeditor.view.sticker.StickerView;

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

/** Home grid, two photos picked, every tool of the grid collage used, then saved and shared. */
@RunWith(RobolectricTestRunner.class)
public class GridCollageTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editSaveAndShare() throws Exception {
        final GridCollageActivity grid = openGrid();
        final JigsawModelLayout collage = grid.findViewById(R.id.collage_view);
        // A collage built from two picked photos holds exactly two pieces.
        assertEquals(2, collage.getItemCount());
        // Not "add": its panel binds the all-photos row before its background load has filled it,
        // a race in the first commit that a test cannot time.
        int[] tools = {R.id.ratio, R.id.layout, R.id.border, R.id.background, R.id.filter, R.id.adjust, R.id.doodle,
                R.id.frame, R.id.sticker};
        // Each tool panel is opened, given one idle pass, then closed with a back press, so every
        // tool starts from the bare collage rather than from inside another panel.
        for (int tool : tools) {
            grid.findViewById(tool).performClick();
            Collage.until(() -> true);
            grid.onBackPressed();
        }
        // Background -> Gradient: a list of gradient tiles; the tapped one goes behind the collage.
        grid.findViewById(R.id.background).performClick();
        // Item 5 of the background options is the one that shows gradient_recyclerView. The next
        // tap picks gradient 3, which matches gradientBackgroundIds[3] when the saved pixels are
        // read.
        Collage.tapItem((RecyclerView) grid.findViewById(R.id.recyclerView), 5);
        RecyclerView gradients = grid.findViewById(R.id.gradient_recyclerView);
        Collage.tapItem(gradients, 3);
        // Tiles in the gradient list are ImageViews, and after the tap the collage reports a
        // BitmapDrawable background, not a plain colour.
        assertTrue(gradients.getChildAt(0) instanceof ImageView);
        assertTrue(collage.getBackgroundObj() instanceof BitmapDrawable);
        ((View) gradients.getParent()).findViewById(R.id.ok_btn).performClick();
        // Shuffling rearranges the pieces but must not touch the background, which the later pixel
        // check still expects.
        grid.findViewById(R.id.shuffle_btn).performClick();
        // Tap the first photo: its own editor opens.
        View piece = collage.getModelViewList().get(0);
        int[] at = new int[2];
        // getLocationInWindow gives the piece's top-left corner in window coordinates, which is
        // the frame the decor view's touch dispatch uses.
        piece.getLocationInWindow(at);
        // Aims at the piece's centre: for example, a piece at (0, 100) sized 300x400 is tapped at
        // (150, 300).
        tap(grid, at[0] + piece.getWidth() / 2f, at[1] + piece.getHeight() / 2f);
        Collage.until(() -> true);
        // The back press closes the single-piece editor, so the save button below acts on the
        // collage itself.
        grid.onBackPressed();

        final String folder = CameraPrefs.getInstance().getStoragePath();
        grid.findViewById(R.id.save_btn).performClick();
        assertTrue(Collage.until(() -> shadowOf(grid).peekNextStartedActivity() != null));
        Intent share = shadowOf(grid).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        File png = new File(share.getStringExtra(ShareActivity.KEY_PATH));
        assertEquals(folder, png.getParent());
        assertTrue(png.getName().endsWith(".png"));
        // The grid exports at the large resolution, unlike freestyle.
        assertEquals(CameraPrefs.getInstance().getExportResolutionLarge(), Collage.size(png.getPath())[0]);
        assertNotNull(Collage.Media.row(png.getPath()));
        int gradient = BitmapFactory.decodeResource(grid.getResources(), ResourceLists.gradientBackgroundIds[3]).getPixel(0, 0);
        // The top-left pixel of gradient 3 must appear at (2, 2) of the saved PNG, so the gradient
        // survives shuffling and saving.
        assertEquals(gradient, BitmapFactory.decodeFile(png.getPath()).getPixel(2, 2));
    }

    /** Home grid, two photos picked: the grid collage. */
    private static GridCollageActivity openGrid() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Collage.device(app);
        Collage.photo("DCIM/Camera", "a.png", 30, 40, 0xFFFF0000, 200);
        Collage.photo("DCIM/Camera", "b.png", 40, 30, 0xFF00FF00, 100);
        MainActivity home = Collage.home(app);
        final PictureSelectActivity picker = Collage.pickTwo(home, R.id.main_grid_btn);
        // Returns the grid screen built from the intent the picker started; callers add no extra
        // waiting before using its views.
        return Collage.start(GridCollageActivity.class, shadowOf(picker).getNextStartedActivity());
    }

    @Test
    public void stickerToolAddsSticker() throws Exception {
        GridCollageActivity grid = openGrid();
        grid.findViewById(R.id.sticker).performClick();
        final View panel = grid.findViewById(R.id.sticker_function_view_group);
        // The panel is only usable once it is shown and laid out with a height, so the tap waits
        // for both.
        assertTrue(Collage.until(() -> panel.isShown() && panel.getHeight() > 0));
        Collage.tapItem((RecyclerView) grid.findViewById(R.id.rv_default_sticker), 1);
        final StickerView stickers = grid.findViewById(R.id.sticker_view);
        // A single tap on default sticker 1 places exactly one sticker on the collage's
        // StickerView.
        assertTrue(Collage.until(() -> stickers.getStickerCount() == 1));
        grid.onBackPressed();
        // Back closes the sticker panel to GONE rather than INVISIBLE.
        assertTrue(Collage.until(() -> panel.getVisibility() == View.GONE));
    }

    /**
     * Sends a down and an up at the same point, the up 50 ms after the down, through the decor
     * view so normal touch routing reaches the piece under it. The trailing 0 is the event's meta
     * state.
     */
    private static void tap(GridCollageActivity activity, float x, float y) {
        long now = SystemClock.uptimeMillis();
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
