/*
 * Exercises each editing tool of PhotoEditorActivity on the photo opened by
 * EditorSaveTest.openEditor. open clicks a tool button and returns whatever fragment then sits in
 * the editor's fragment_view container. tap, drag and confirm turn list taps, one straight finger
 * stroke and the OK button into main-looper work that they then drain. Tools that render through
 * OpenGL are checked only up to their settings and views, since the GL thread does not run here.
 * Crop, mosaic, doodle and fit are confirmed, and their pixels are checked against the state
 * before. One test runs the shop against a local resource server that it starts, then stops in a
 * finally block.
 */
package com.prisario.photoeditor.editor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.fragment.AdjustFragment;
import com.prisario.photoeditor.fragment.DoodleFragment;
import com.prisario.photoeditor.fragment.FilterFragment;
import com.prisario.photoeditor.fragment.FitFragment;
import com.prisario.photoeditor.fragment.HDRFragment;
import com.prisario.photoeditor.fragment.pager.ShopBackgroundFragment;
import com.prisario.photoeditor.myview.editor.fit.FitView;
import com.prisario.photoeditor.neweditor.NewEditorRoutesTest;
import com.prisario.photoeditor.photoeditor.fragment.BlurFragment;
import com.prisario.photoeditor.photoeditor.fragment.CropFragment;
import com.prisario.photoeditor.photoeditor.fragment.MosaicFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import photo.selfie.beauty.candy.camera.R;
import resourceserver.ResourceServer;
import resourceserver.Served;

import static com.prisario.photoeditor.editor.EditorSaveTest.await;
import static com.prisario.photoeditor.editor.EditorSaveTest.openEditor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The editor's tools, each opened from its button on the photo picked from home. The GPU tools
 * (filter, adjust, blur, HDR) are driven up to the GL render, which Robolectric cannot run; the others change
 * the picture, which comes back to the editor as a new undoable state.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditorToolsTest {

    private static Fragment open(PhotoEditorActivity editor, int button) {
        editor.findViewById(button).performClick();
        // Draining the looper lets the fragment started by the click be attached before the
        // container is read; null means no tool is open.
        shadowOf(Looper.getMainLooper()).idle();
        return editor.getSupportFragmentManager().findFragmentById(R.id.fragment_view);
    }

    private static void tap(RecyclerView list, int position) {
        // A RecyclerView has view holders only after layout, so pending layout runs before the
        // lookup, which would otherwise return null.
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Then runs the work the click posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger drawn left to right across the middle of the view. */
    private static void drag(View view) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        // Starts 2 pixels in from the left edge on the middle row; the last argument is the meta
        // state.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves, 20 ms apart, with x running from 2 + (w - 4) / 10 to w - 2; for a width
            // of 360, the first move is at 37.6 and the tenth at 358.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 2 + (view.getWidth() - 4) * i / 10f, y, 0));
        }
        // Lifts at w - 2 on the same row, 240 ms after the down event.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, view.getWidth() - 2, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps OK and waits for the tool's result to become the editor's picture, undoable. */
    private static Bitmap confirm(PhotoEditorActivity editor, View root) throws Exception {
        // The bitmap is compared by identity below, so only a new bitmap object counts as the
        // tool's result.
        Bitmap before = editor.getCurrentBitmap();
        root.findViewById(R.id.ok_btn).performClick();
        // All three must hold at once: a new bitmap, an enabled undo and an empty container, so
        // the tool has fully closed.
        await(() -> editor.getCurrentBitmap() != before && editor.findViewById(R.id.main_undo_btn).isEnabled()
                && editor.getSupportFragmentManager().findFragmentById(R.id.fragment_view) == null);
        return editor.getCurrentBitmap();
    }

    @Test
    public void filterOpensASetAndChoosesAFilterAtFullStrength() throws Exception {
        PhotoEditorActivity editor = openEditor();
        View root = ((FilterFragment) open(editor, R.id.filter_btn)).getView();
        // Tapping the third set opens the list of its filters.
        tap(root.findViewById(R.id.filter_set_recyclerview), 2);
        assertEquals(View.VISIBLE, root.findViewById(R.id.filter_layout).getVisibility());
        RecyclerView filters = root.findViewById(R.id.filter_recyclerview);
        assertTrue(filters.getAdapter().getItemCount() > 0);
        tap(filters, 0);
        // Picking a filter sets its strength to full, so the label and the slider both read 100.
        assertEquals("100", ((TextView) root.findViewById(R.id.tv_progress)).getText().toString());
        assertEquals(100, ((SeekBar) root.findViewById(R.id.filter_seek_bar)).getProgress());
        // The filter is set on the GPUImageView; its drawing is not checked here.
        assertNotNull(((GPUImageView) root.findViewById(R.id.gpuimage)).getFilter());
        // OK renders through GL (GPUImage.getBitmapWithFilterApplied) and hands the result to onBitmapChanged.
    }

    @Test
    public void adjustMovesBrightnessAndKeepsTheCurveFirst() throws Exception {
        PhotoEditorActivity editor = openEditor();
        View root = ((AdjustFragment) open(editor, R.id.adjust_btn)).getView();
        // The curve editor is shown when the tool opens.
        assertEquals(View.VISIBLE, root.findViewById(R.id.curveView).getVisibility());
        LinearLayout brightness = root.findViewById(R.id.brightness_btn);
        // Choosing brightness swaps the curve for the slider.
        brightness.performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.layout_seekbar_adjust).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.curveView).getVisibility());
        ((SeekBar) root.findViewById(R.id.adjust_seek_bar)).setProgress(70);
        // The test expects a slider progress of 70 to show as "20" on the brightness button's
        // fourth child.
        assertEquals("20", ((TextView) brightness.getChildAt(3)).getText().toString());
        // Going back to the curve shows the curve view again.
        root.findViewById(R.id.curve_btn).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.curveView).getVisibility());
        // The changed slider keeps showing its value as a marker.
        assertEquals(View.VISIBLE, brightness.getChildAt(3).getVisibility());
    }

    @Test
    public void hdrShowsItsGlPreviewAndBackReturnsToTheEditor() throws Exception {
        PhotoEditorActivity editor = openEditor();
        HDRFragment hdr = (HDRFragment) open(editor, R.id.hdr_btn);
        assertTrue(hdr.getView().findViewById(R.id.gl_view) instanceof GLSurfaceView);
        // The AutoFix effect is made on the GL thread (onDrawFrame), so the value stays 0 here.
        assertEquals("0", ((TextView) hdr.getView().findViewById(R.id.hdr_value)).getText().toString());
        // Back closes the tool and leaves the container empty.
        editor.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, editor.getSupportFragmentManager().findFragmentById(R.id.fragment_view));
    }

    @Test
    public void cropMosaicAndBlurChangeThePicture() throws Exception {
        PhotoEditorActivity editor = openEditor();
        View crop = ((CropFragment) open(editor, R.id.crop_btn)).getView();
        // The 1:1 ratio followed by OK must give a picture with equal width and height.
        crop.findViewById(R.id.btn_crop_1_1).performClick();
        Bitmap square = confirm(editor, crop);
        assertEquals(square.getWidth(), square.getHeight());

        View mosaic = ((MosaicFragment) open(editor, R.id.mosaic_btn)).getView();
        // The stroke goes to the first child of the mosaic wrap, which is the view that takes the
        // touches.
        drag(((android.view.ViewGroup) mosaic.findViewById(R.id.mosaic_view_wrap)).getChildAt(0));
        // One stroke makes the tool's own undo available.
        assertTrue(mosaic.findViewById(R.id.mosaic_undo_btn).isEnabled());
        Bitmap tiled = confirm(editor, mosaic);
        // The stroke runs along the middle row, so the pixel just left of centre on that row must
        // differ from the square crop's.
        assertNotEquals(square.getPixel(square.getWidth() / 2 - 1, square.getHeight() / 2),
                tiled.getPixel(tiled.getWidth() / 2 - 1, tiled.getHeight() / 2));

        View blur = ((BlurFragment) open(editor, R.id.blur_btn)).getView();
        blur.findViewById(R.id.blur_linear).performClick();
        // Linear blur becomes selected, and its strength label reads 50.
        assertTrue(blur.findViewById(R.id.blur_linear).isSelected());
        assertEquals("50", ((TextView) blur.findViewById(R.id.blur_value_txt)).getText().toString());
        // OK renders the blur through GL (BlurApplyTask) and hands the result to onBitmapChanged.
    }

    @Test
    public void fitPutsThePhotoOnARatioBackground() throws Exception {
        PhotoEditorActivity editor = openEditor();
        View root = ((FitFragment) open(editor, R.id.fit_btn)).getView();
        // Each tab is opened in turn, with the looper drained after each; none of them may fail.
        int[] tabs = {R.id.tab_ratio, R.id.tab_border, R.id.tab_shadow, R.id.tab_position, R.id.tab_bg};
        for (int tab : tabs) {
            root.findViewById(tab).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Background, colour tab: its last cells are gradients; the tapped one fills the picture around the photo.
        ((TabLayout) root.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // The cells of the colour tab sit in fit_bg_color_root, and the last one is taken as a
        // gradient.
        ViewGroup cells = root.findViewById(R.id.fit_bg_color_root);
        View gradient = cells.getChildAt(cells.getChildCount() - 1);
        gradient.performClick();
        View fit = root.findViewById(R.id.fit_view);
        Bitmap before = editor.getCurrentBitmap();
        // The fit tool is confirmed with iv_save rather than ok_btn, so the wait below does not
        // check the container.
        root.findViewById(R.id.iv_save).performClick();
        await(() -> editor.getCurrentBitmap() != before && editor.findViewById(R.id.main_undo_btn).isEnabled());
        Bitmap fitted = editor.getCurrentBitmap();
        // The saved picture keeps the fit view's aspect ratio, within 0.02.
        assertEquals(fit.getHeight() / (float) fit.getWidth(), fitted.getHeight() / (float) fitted.getWidth(), 0.02f);
        // The top-left corner must carry the gradient's first colour, as read from its
        // GradientDrawable.
        assertEquals(((GradientDrawable) gradient.getBackground()).getColors()[0], fitted.getPixel(0, 0));
    }

    /**
     * Fit, background, Image: the shop's background page downloads a group from the stand-in server, the group's
     * page opens with its pictures, and the tapped one (bg1, one colour) fills the saved picture around the photo.
     * DownloadUrls fixes its urls when it loads: this test asks for a sandbox of its own.
     */
    @Test
    @Config(instrumentedPackages = {"resourceserver", "com.prisario.photoeditor.editor.fit.sandbox"})
    public void fitImageGroupDownloadedFromTheShopFillsThePicture() throws Exception {
        // Serves the files under src/test/resources/server for the shop's downloads.
        ResourceServer server = Served.start(new File("src/test/resources/server"));
        try {
            PhotoEditorActivity editor = openEditor();
            View root = ((FitFragment) open(editor, R.id.fit_btn)).getView();
            // Fit opens on the photo's own blurred copy, loaded in the background; the picked picture replaces it.
            FitView fit = root.findViewById(R.id.fit_view);
            // The blurred copy loads in the background, so the test waits for it and keeps the
            // reference to tell it apart later.
            await(() -> fit.getBackgroundObj() instanceof Bitmap);
            Object blurred = fit.getBackgroundObj();
            root.findViewById(R.id.tab_bg).performClick();
            ((TabLayout) root.findViewById(R.id.tab_layout)).getTabAt(2).select();
            // The first cell of the image page opens the shop for a result.
            tap(root.findViewById(R.id.bg_image_recycler_view), 0);
            ShadowActivity.IntentForResult toShop = shadowOf(editor).getNextStartedActivityForResult();
            ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, toShop.intent).setup().visible().get();
            // The helper gets the shop, its background page class, the group path and the group's
            // two files, and it returns the intent handed back to the editor below.
            Intent used = NewEditorRoutesTest.downloadAndUse(shop, ShopBackgroundFragment.class, "/Background/Plain", "bg/bg1.png", "bg/bg2.png");
            shadowOf(editor).receiveResult(toShop.intent, Activity.RESULT_OK, used);

            // The group's page shows its two downloaded pictures; the first tapped and confirmed is saved around the photo.
            await(() -> root.findViewById(R.id.rv_bg_image) != null);
            RecyclerView pictures = root.findViewById(R.id.rv_bg_image);
            // Both downloaded pictures are listed.
            assertEquals(2, pictures.getAdapter().getItemCount());
            tap(pictures, 0);
            ImageView thumb = pictures.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.bg_image_thumb);
            // The picture counts as applied once its thumbnail has loaded and the fit view's
            // background is a bitmap other than the blurred copy.
            await(() -> thumb.getDrawable() != null && fit.getBackgroundObj() instanceof Bitmap && fit.getBackgroundObj() != blurred);
            // btn_confirm is clicked before iv_save, which saves the fit picture.
            root.findViewById(R.id.btn_confirm).performClick();
            Bitmap before = editor.getCurrentBitmap();
            root.findViewById(R.id.iv_save).performClick();
            await(() -> editor.getCurrentBitmap() != before && editor.findViewById(R.id.main_undo_btn).isEnabled());
            // The saved picture's top-left corner must have the exact ARGB value this test expects
            // for bg1.
            assertEquals(0xFF4FC3F7, editor.getCurrentBitmap().getPixel(0, 0));
        } finally {
            // Stopped in finally, so a failing assertion does not leave the server running.
            Served.stop(server);
        }
    }

    @Test
    public void doodleStrokeIsDrawnIntoThePicture() throws Exception {
        PhotoEditorActivity editor = openEditor();
        View root = ((DoodleFragment) open(editor, R.id.doodle_btn)).getView();
        Bitmap before = editor.getCurrentBitmap();
        // The stroke crosses the middle row of the drawing view.
        drag(root.findViewById(R.id.draw_view));
        // One stroke makes the doodle tool's own undo available.
        assertTrue(root.findViewById(R.id.doodle_undo_btn).isEnabled());
        Bitmap drawn = confirm(editor, root);
        // Doodling keeps the picture's width.
        assertEquals(before.getWidth(), drawn.getWidth());
        // The pixel a quarter of the way across the middle row is compared before and after; the
        // test expects the stroke along that row to have changed it.
        assertNotEquals(before.getPixel(before.getWidth() / 4, before.getHeight() / 2), drawn.getPixel(drawn.getWidth() / 4, drawn.getHeight() / 2));
    }

    /** Fit, Position: the zoom slider moved away from the middle and back leaves the photo as it was. */
    @Test
    public void fitPositionSliderBackToTheMiddleKeepsTheSize() throws Exception {
        PhotoEditorActivity editor = openEditor();
        View root = ((FitFragment) open(editor, R.id.fit_btn)).getView();
        root.findViewById(R.id.tab_position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FitView fit = root.findViewById(R.id.fit_view);
        // Renders the fit view into a bitmap of its own size, as the reference picture.
        Bitmap before = Bitmap.createBitmap(fit.getWidth(), fit.getHeight(), Bitmap.Config.ARGB_8888);
        fit.draw(new Canvas(before));
        SeekBar position = root.findViewById(R.id.seekBar_position);
        // Each setProgress call that changes the value notifies the seek bar's listener, so the
        // zoom is applied at 100 and then brought back at 50.
        position.setProgress(100);
        position.setProgress(50);
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap after = Bitmap.createBitmap(fit.getWidth(), fit.getHeight(), Bitmap.Config.ARGB_8888);
        fit.draw(new Canvas(after));
        // sameAs compares size, config and every pixel, so any leftover scaling or offset makes
        // the check fail.
        assertTrue(before.sameAs(after));
    }
}
