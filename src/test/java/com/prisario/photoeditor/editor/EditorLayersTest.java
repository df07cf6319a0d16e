/*
 * Tests the photo editor's layer tools under native graphics on a fixed 360x640dp xhdpi screen.
 * openEditor starts PhotoEditorActivity through IntentUtils on a 40x30 red PNG. Each test then
 * opens a tool, confirms it, and waits with settle until getCurrentBitmap returns a new bitmap.
 * The bitmap's size and pixels are then checked, and no fragment should remain in fragment_view.
 * The helpers measure lists by hand, reach pager pages and walk the shop's fragments. The shop and
 * pack tests start ResourceServer on the resources folder, each in its own instrumented sandbox,
 * and stop it in finally.
 */
package com.prisario.photoeditor.editor;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prisario.photoeditor.activity.CropActivity;
import com.prisario.photoeditor.activity.MoreActivity;
import com.prisario.photoeditor.activity.MoreDetailsActivity;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.activity.WelcomeActivity;
import com.prisario.photoeditor.fragment.AddFragment;
import com.prisario.photoeditor.fragment.CutoutFragment;
import com.prisario.photoeditor.fragment.pager.ShopFrameFragment;
import com.prisario.photoeditor.model.download.ButtonProgressView;
import com.prisario.photoeditor.utils.CameraPrefs;
import com.prisario.photoeditor.utils.IntentUtils;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.prisario.photoeditor.view.sticker.TextSticker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import photo.selfie.beauty.candy.camera.R;
import resourceserver.ResourceServer;
import resourceserver.Served;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The photo editor's layer tools (add photo, cutout, mirror, frame, stickers and packs, text). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditorLayersTest {

    /**
     * Writes a solid-colour PNG of the given size into the cache folder and returns it. An earlier
     * file of the same name is overwritten.
     */
    static File image(String name, int color, int w, int h) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Lets the main looper and the background loads (Glide, executors) run until the condition holds. */
    static void settle(BooleanSupplier until) throws Exception {
        // At most 150 passes, each advancing the main looper by 100 ms, then checking the
        // condition, then sleeping 20 ms so background threads can run. That is up to 15 s of
        // looper time and about 3 s of real sleep.
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // settle never fails. When the condition never holds it just returns, and callers
            // check afterwards. With a condition of false it always runs all 150 passes as a fixed
            // wait.
            if (until.getAsBoolean()) return;
            Thread.sleep(20);
        }
    }

    /** The editor as the picker starts it (IntentUtils.startPhotoEditor) on a 40x30 red photo. */
    static PhotoEditorActivity openEditor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConfigurationInfo gles = new ConfigurationInfo();
        // ConfigurationInfo keeps the major GLES version in the high 16 bits, so this value
        // reports version 2.0 to the activity manager.
        gles.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles);
        // Granting the welcome screen's permission list up front means the editor can read the
        // photo without a permission prompt.
        shadowOf(app).grantPermissions(WelcomeActivity.PERMISSIONS);
        File file = image("photo.png", Color.RED, 40, 30);
        // A plain host activity stands in as the caller, so the intent IntentUtils builds can be
        // captured from its started-for-result queue.
        Activity picker = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtils.startPhotoEditor(picker, Uri.parse("file://" + file.getPath()), 2);
        Intent intent = shadowOf(picker).getNextStartedActivityForResult().intent;
        final PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class, intent).setup().visible().get();
        settle(() -> editor.getCurrentBitmap() != null);
        // The loaded picture keeps the photo's 4:3 shape, with height about three quarters of the
        // width and a tolerance of 2 for rounding. For example, a width of 1080 gives 810.
        assertEquals(editor.getCurrentBitmap().getWidth() * 3 / 4, editor.getCurrentBitmap().getHeight(), 2);
        return editor;
    }

    static Fragment top(PhotoEditorActivity editor) {
        // Returns null when no tool fragment is shown, which is how the tests check that a tool
        // closed after confirming.
        return editor.getSupportFragmentManager().findFragmentById(R.id.fragment_view);
    }

    /** The add button asks the system picker for a photo; the picked photo opens AddFragment. */
    static AddFragment addLayer(PhotoEditorActivity editor, File layer) throws Exception {
        editor.findViewById(R.id.add_btn).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        // The system picker's answer is fed back as a file URI for the layer image.
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(layer)));
        // A full fixed wait, since AddFragment appears only after the layer has loaded and there
        // is no single flag to watch.
        settle(() -> false);
        return (AddFragment) top(editor);
    }

    static void click(RecyclerView list, int position) throws Exception {
        // Measures the list at exactly 1080 wide and at most 1920 high, then lays it out, so
        // holders exist for the visible positions. Without this, findViewHolderForAdapterPosition
        // returns null and the click fails.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** The sticker button, then the sticker pager's first page: the own-sticker list, its add cell first. */
    static RecyclerView ownStickers(PhotoEditorActivity editor) throws Exception {
        editor.findViewById(R.id.sticker_btn).performClick();
        settle(() -> editor.findViewById(R.id.editor_sticker_view_pager) != null);
        ViewPager pager = editor.findViewById(R.id.editor_sticker_view_pager);
        // Page 0 is selected with no animation, so the page is in place after the following wait.
        pager.setCurrentItem(0, false);
        settle(() -> false);
        RecyclerView own = null;
        // Searches the pager's built children for a recyclerView. If several pages have one, the
        // last found wins. If none has one, the method returns null.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View list = pager.getChildAt(i).findViewById(R.id.recyclerView);
            if (list != null) own = (RecyclerView) list;
        }
        return own;
    }

    @Test
    public void addedPhotoIsDrawnOverThePicture() throws Exception {
        PhotoEditorActivity editor = openEditor();
        File layer = image("layer.png", Color.BLUE, 20, 20);
        AddFragment add = addLayer(editor, layer);
        // The layer can go to the crop screen first; the path sent is the picked one.
        add.getView().findViewById(R.id.crop_btn).performClick();
        Intent crop = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        // The crop screen gets the picked file's path unchanged.
        assertEquals(layer.getPath(), crop.getStringExtra(CropActivity.CROP_PATH));

        Bitmap before = editor.getCurrentBitmap();
        add.getView().findViewById(R.id.ok_btn).performClick();
        settle(() -> editor.getCurrentBitmap() != before);
        Bitmap after = editor.getCurrentBitmap();
        // Confirming renders the layer into a new bitmap at the export resolution width, still
        // close to 4:3 within 10 pixels.
        assertEquals(CameraPrefs.getInstance().getExportResolution(), after.getWidth());
        assertEquals(after.getWidth() * 3 / 4, after.getHeight(), 10);
        // The blue 20x20 layer is drawn over the middle of the picture, while the corner keeps the
        // red photo.
        assertEquals(Color.BLUE, after.getPixel(after.getWidth() / 2, after.getHeight() / 2));
        assertEquals(Color.RED, after.getPixel(2, 2));
        assertNull(top(editor));
    }

    @Test
    public void cutoutShapeSavesStickerAndReplacesPicture() throws Exception {
        PhotoEditorActivity editor = openEditor();
        editor.findViewById(R.id.cutout_btn).performClick();
        settle(() -> false);
        View panel = ((CutoutFragment) top(editor)).getView();
        panel.findViewById(R.id.shape_btn).performClick();
        // Own stickers live in the app's folder on the shared storage, not the working directory.
        File dir = new File(Environment.getExternalStorageDirectory(), "SelfieCamera/CustomSticker");
        // Names already in the sticker folder are recorded first, so the new sticker can be found
        // even if earlier runs left files behind.
        Set<String> old = new HashSet<>(Arrays.asList(dir.exists() ? dir.list() : new String[0]));
        panel.findViewById(R.id.save_sticker_btn).performClick();
        // The wait ends once the folder holds more files than before.
        settle(() -> dir.list() != null && dir.list().length > old.size());
        File saved = null;
        // Any name not in the earlier set is the new sticker. If there are several, the last one
        // listed is kept.
        for (File f : dir.listFiles()) if (!old.contains(f.getName())) saved = f;
        assertTrue(saved != null && saved.length() > 0);
        // Once a sticker is saved, its save button is disabled, so the same cutout cannot be saved
        // twice.
        assertFalse(panel.findViewById(R.id.save_sticker_btn).isEnabled());

        Bitmap before = editor.getCurrentBitmap();
        panel.findViewById(R.id.ok_btn).performClick();
        settle(() -> editor.getCurrentBitmap() != before);
        Bitmap after = editor.getCurrentBitmap();
        assertNotSame(before, after);
        // Outside the shape the picture is cut away.
        assertEquals(0, Color.alpha(after.getPixel(0, 0)));
        assertNull(top(editor));

        // The sticker page lists it after its add cell; a tap puts it on the picture.
        StickerView stickers = editor.findViewById(R.id.sticker_view);
        RecyclerView own = ownStickers(editor);
        // The own-sticker list has one cell for add, one per earlier file and one for the new
        // sticker, hence the earlier count plus 2.
        assertEquals(old.size() + 2, own.getAdapter().getItemCount());
        // Position 1 is the first sticker after the add cell.
        click(own, 1);
        settle(() -> stickers.getStickerCount() == 1);
        assertEquals(1, stickers.getStickerCount());
        // Removing the new file returns the folder to its earlier contents for later runs.
        saved.delete();
    }

    @Test
    public void mirrorGivesSquarePicture() throws Exception {
        PhotoEditorActivity editor = openEditor();
        editor.findViewById(R.id.mirror_btn).performClick();
        settle(() -> false);
        Bitmap before = editor.getCurrentBitmap();
        top(editor).getView().findViewById(R.id.confirm).performClick();
        settle(() -> editor.getCurrentBitmap() != before);
        Bitmap after = editor.getCurrentBitmap();
        assertNotSame(before, after);
        // The mirror result is square, whatever the 4:3 source.
        assertEquals(after.getWidth(), after.getHeight());
        assertNull(top(editor));
    }

    /** The frame tool's shop on the stand-in server: DownloadUrls fixes its urls when it loads, so a sandbox of its own. */
    @Test
    @Config(instrumentedPackages = {"resourceserver", "com.prisario.photoeditor.editor.frames"})
    public void shopFrameIsDownloadedAndDrawnIntoThePicture() throws Exception {
        ResourceServer server = Served.start(new File("src/test/resources/server"));
        try {
            PhotoEditorActivity editor = openEditor();
            editor.findViewById(R.id.frame_btn).performClick();
            settle(() -> editor.findViewById(R.id.iv_more) != null);
            editor.findViewById(R.id.iv_more).performClick();
            ShadowActivity.IntentForResult toShop = shadowOf(editor).getNextStartedActivityForResult();
            ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, toShop.intent).setup().visible().get();
            // The shop's frame grid is expected to list exactly the two frames the server offers.
            settle(() -> frameGrid(shop) != null && frameGrid(shop).getAdapter().getItemCount() == 2);
            // The first tap downloads the frame under its progress; the next one ends the shop with it.
            click(frameGrid(shop), 0);
            // The progress view is looked up on the holder at position 0 after the tap, so this
            // checks that the download has started.
            View progress = frameGrid(shop).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.download_progress);
            assertEquals(View.VISIBLE, progress.getVisibility());
            settle(() -> progress.getVisibility() == View.GONE);
            click(frameGrid(shop), 0);
            // The second tap, once the frame is downloaded, finishes the shop, and its result
            // intent is then replayed into the editor.
            assertTrue(shop.isFinishing());
            shadowOf(editor).receiveResult(toShop.intent, Activity.RESULT_OK, shadowOf(shop).getResultIntent());
            settle(() -> false);
            Bitmap before = editor.getCurrentBitmap();
            top(editor).getView().findViewById(R.id.iv_save).performClick();
            settle(() -> editor.getCurrentBitmap() != before);
            // The frame is a pink ring: pink at the middle of the top edge, the red photo inside it.
            Bitmap after = editor.getCurrentBitmap();
            // One fiftieth of the height down from the top, at mid-width, falls on the frame's
            // ring. The centre still shows the red photo.
            assertEquals(0xFFE91E63, after.getPixel(after.getWidth() / 2, after.getHeight() / 50));
            assertEquals(Color.RED, after.getPixel(after.getWidth() / 2, after.getHeight() / 2));
            assertNull(top(editor));
        } finally {
            Served.stop(server);
        }
    }

    /** The grid of the shop's frame page, once its first type's page is shown. */
    static RecyclerView frameGrid(ShopActivity shop) {
        // Searches every fragment for the first ShopFrameFragment, then its first child page whose
        // view exists, and returns that page's recycler_view. It returns null until such a page is
        // built.
        for (Fragment page : shop.getSupportFragmentManager().getFragments()) {
            if (page instanceof ShopFrameFragment) {
                for (Fragment grid : page.getChildFragmentManager().getFragments()) {
                    if (grid.getView() != null) return grid.getView().findViewById(R.id.recycler_view);
                }
            }
        }
        return null;
    }

    @Test
    public void builtInStickersAreAddedUpToSeven() throws Exception {
        PhotoEditorActivity editor = openEditor();
        StickerView stickers = editor.findViewById(R.id.sticker_view);
        editor.findViewById(R.id.sticker_btn).performClick();
        settle(() -> editor.findViewById(R.id.rv_default_sticker) != null);
        // While the sticker panel is open, the operation bar is INVISIBLE and keeps its space.
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.navigation_bar).getVisibility());
        RecyclerView list = editor.findViewById(R.id.rv_default_sticker);
        for (int n = 1; n <= 7; n++) {
            // Row 0 is the "Recent" title once a sticker was used, the first built-in row after that.
            click(list, 1);
            final int want = n;
            // want is a final copy of n so the lambda can capture it.
            settle(() -> stickers.getStickerCount() == want);
            assertEquals(n, stickers.getStickerCount());
        }
        // Used stickers are saved in the recent-sticker JSON in CameraPrefs.
        assertTrue(CameraPrefs.getInstance().getRecentlyStickerJson().contains("sticker_"));
        // An eighth tap adds nothing: the count stays at 7 and the toast names the limit.
        click(list, 1);
        settle(() -> false);
        assertEquals(7, stickers.getStickerCount());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("7"));
    }

    /** DownloadUrls fixes its urls when it loads: this test asks for a sandbox of its own, where it loads after the server is set. */
    @Test
    @Config(instrumentedPackages = {"resourceserver", "com.prisario.photoeditor.editor.sandbox"})
    public void downloadedStickerPackOpensInTheEditor() throws Exception {
        ResourceServer server = Served.start(new File("src/test/resources/server"));
        try {
            // The editor is opened through EditorSaveTest's opener, not this class's own.
            PhotoEditorActivity editor = EditorSaveTest.openEditor();
            editor.findViewById(R.id.sticker_btn).performClick();
            settle(() -> editor.findViewById(R.id.editor_sticker_more) != null);
            editor.findViewById(R.id.editor_sticker_more).performClick();
            ShadowActivity.IntentForResult toMore = shadowOf(editor).getNextStartedActivityForResult();
            assertEquals(MoreActivity.class.getName(), toMore.intent.getComponent().getClassName());

            MoreActivity more = Robolectric.buildActivity(MoreActivity.class, toMore.intent).setup().visible().get();
            FrameLayout content = more.findViewById(R.id.content_layout);
            // MoreActivity's list is the last child of content_layout. The wait lasts until that
            // child is a RecyclerView with at least one row.
            settle(() -> content.getChildAt(content.getChildCount() - 1) instanceof RecyclerView
                    && ((RecyclerView) content.getChildAt(content.getChildCount() - 1)).getAdapter().getItemCount() > 0);
            click((RecyclerView) content.getChildAt(content.getChildCount() - 1), 0);
            ShadowActivity.IntentForResult toDetails = shadowOf(more).getNextStartedActivityForResult();
            MoreDetailsActivity details = Robolectric.buildActivity(MoreDetailsActivity.class, toDetails.intent).setup().visible().get();
            ButtonProgressView button = details.findViewById(R.id.btn_download);
            button.performClick();
            // The first click starts the download. The wait lasts until the button reports state
            // 2, and then a second click uses the pack.
            settle(() -> button.getState() == 2);
            button.performClick();
            shadowOf(more).receiveResult(toDetails.intent, Activity.RESULT_OK, shadowOf(details).getResultIntent());
            // The details result, passed through MoreActivity, carries the group name Shapes for
            // the editor.
            assertEquals("Shapes", shadowOf(more).getResultIntent().getStringExtra(MoreActivity.USE_GROUP));

            // Back in the editor the pack has its page, turned to, showing its two stickers.
            shadowOf(editor).receiveResult(toMore.intent, Activity.RESULT_OK, shadowOf(more).getResultIntent());
            ViewPager pager = editor.findViewById(R.id.editor_sticker_view_pager);
            settle(() -> false);
            // The pager turns to page 2, the downloaded pack's page, as the result arrives.
            assertEquals(2, pager.getCurrentItem());
            RecyclerView pack = null;
            // As in ownStickers, the last built page with rv_download_sticker is taken.
            for (int i = 0; i < pager.getChildCount(); i++) {
                View list = pager.getChildAt(i).findViewById(R.id.rv_download_sticker);
                if (list != null) pack = (RecyclerView) list;
            }
            assertEquals(2, pack.getAdapter().getItemCount());
            StickerView stickers = editor.findViewById(R.id.sticker_view);
            // Position 1 of the two-item pack list is tapped, and it adds exactly one sticker.
            click(pack, 1);
            settle(() -> stickers.getStickerCount() == 1);
            assertEquals(1, stickers.getStickerCount());
        } finally {
            Served.stop(server);
        }
    }

    @Test
    public void typedTextBecomesTextSticker() throws Exception {
        PhotoEditorActivity editor = openEditor();
        StickerView stickers = editor.findViewById(R.id.sticker_view);
        editor.findViewById(R.id.sticker_text_btn).performClick();
        ((EditText) editor.findViewById(R.id.edit_text)).setText("Hi");
        // The keyboard opens and closes: the window's visible height shrinks and grows back.
        View decor = editor.getWindow().getDecorView();
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        int height = ShadowDisplay.getDefaultDisplay().getHeight();
        // The first layout pass records the full height as the baseline for the keyboard-height
        // comparison.
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        // Shrinking the display by 600 pixels and dispatching a layout pass acts like an open
        // keyboard, and the text box stays visible.
        display.setHeight(height - 600);
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.edit_text_layout).getVisibility());
        // Restoring the full height acts like a closed keyboard. The box then hides, and the typed
        // text becomes one TextSticker.
        display.setHeight(height);
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        settle(() -> false);
        assertEquals(View.GONE, editor.findViewById(R.id.edit_text_layout).getVisibility());
        assertEquals(1, stickers.getStickerCount());
        assertEquals("Hi", ((TextSticker) stickers.getCurrentSticker()).getText());
        // The text panel (bubble, font, colour, style pages) takes the operation bar's place.
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.navigation_bar).getVisibility());
    }
}
