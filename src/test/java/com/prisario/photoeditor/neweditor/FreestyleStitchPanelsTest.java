/*
 * Drives the freestyle and stitch editors under native graphics, opening each through the
 * PhotoEditor facade on the photos from NewEditorTest and building the activity from the intent
 * the home activity started. setUp prepares the home activity and the save folder that both tests
 * use. The helpers click views, tap list items, touch and drag, and then run the main looper for
 * 600 ms so that posted panel work finishes. Loads that take longer are waited for with
 * Collage.until, and startedForResult pops the next started-for-result intent and fixes its target
 * class and request code. Within a test, each panel is opened before its controls are looked up.
 */
package com.prisario.photoeditor.neweditor;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.CropActivity;
import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.activity.PictureSelectActivity;
import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.model.download.DownloadUrls;
import com.prisario.photoeditor.activity.StitchActivity;
import com.prisario.photoeditor.entity.Album;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.entity.StitchPhoto;
import com.prisario.photoeditor.manager.PhotoDataProvider;
import com.prisario.photoeditor.manager.PhotoEditor;
import com.prisario.photoeditor.manager.params.FreestyleParams;
import com.prisario.photoeditor.manager.params.StitchParams;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.prisario.photoeditor.view.freestyle.FreestyleItem;
import com.prisario.photoeditor.view.freestyle.layout.FreestyleLayout;
import com.prisario.photoeditor.view.stitch.StitchView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import photo.selfie.beauty.candy.camera.R;

import static com.prisario.photoeditor.collage.Collage.until;
import static com.prisario.photoeditor.neweditor.NewEditorTest.photos;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The panels of the freestyle and stitch editors, driven as a user does, change the picture as coded. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FreestyleStitchPanelsTest {

    private Application app;
    private Activity home;
    private String folder;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The home activity comes from NewEditorTest.device(); each test starts its editor from
        // it.
        home = NewEditorTest.device();
        folder = new File(Environment.getExternalStorageDirectory(), "NewEditor").getAbsolutePath();
    }

    /**
     * Moves the looper clock by 600 ms in one step without real sleeping; work that needs more
     * time is awaited with until.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Taps item {@code position} of the list {@code id} showing in the activity. */
    private static void clickItem(Activity activity, int id, int position) throws Exception {
        RecyclerView list = activity.findViewById(id);
        // The holder may appear only after loading or layout, so the tap waits for it and fails if
        // it never shows.
        assertTrue(until(() -> list.findViewHolderForAdapterPosition(position) != null));
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** A finger put down and lifted at (x, y) of the view, or dragged from there by dx. */
    private static void touch(View view, float x, float y, float dx) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        if (dx != 0) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, y, 0));
        idle();
    }

    /** Lifts the finger at {@code fraction} of a seek bar's width. */
    private static void seek(View seekBar, float fraction) {
        touch(seekBar, seekBar.getWidth() * fraction, seekBar.getHeight() / 2f, 0);
    }

    private static void selectTab(Activity activity, int id, int index) {
        ((TabLayout) activity.findViewById(id)).getTabAt(index).select();
        idle();
    }

    private static Intent startedForResult(Activity activity, Class<?> type, int requestCode) {
        // Each call takes one intent from the queue, so several checks in a row see the launches
        // in the order they happened.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    @Test
    public void freestylePanels() throws Exception {
        PhotoEditor.openFreestyle(home, 1, new FreestyleParams().setPhotos(photos()).setSavePath(folder));
        FreestyleActivity a = Robolectric.buildActivity(FreestyleActivity.class, shadowOf(home).getNextStartedActivity()).setup().visible().get();
        FreeStyleView fv = a.mFreeStyleView;
        // Two photos are passed, so the view must load both before any panel is used.
        assertTrue(until(() -> fv.getFreestyleCount() == 2));
        View parent = a.findViewById(R.id.freestyle_parent_view);

        // Ratio page: 3:4 (the second ratio) sizes the picture 3 wide to 4 high.
        click(a, R.id.menu_layout);
        clickItem(a, R.id.ratio_list, 1);
        // The second ratio is 3:4, so the parent's width over its height must be 0.75.
        assertEquals(0.75f, parent.getWidth() / (float) parent.getHeight(), 0.01f);

        // Layout page: a moved photo goes back to its place in the picked layout.
        click(a, R.id.menu_layout_page_1);
        FreestyleItem first = fv.getFreestylePhotos().get(0);
        // The photo is moved by changing its matrix directly, so the layout tap below must undo a
        // real offset.
        first.getMatrix().postTranslate(40, 40);
        clickItem(a, R.id.rv_layout, 0);
        FreestyleLayout.Location place = fv.getFreestyleLayout().getLocation().get(0);
        PointF center = first.getMappedCenter();
        // Location width and height act here as the centre's fractions of the view: in a view 600
        // wide, a place width of 0.25 puts the centre at x 150.
        assertEquals(fv.getWidth() * place.getWidth(), center.x, 1);
        assertEquals(fv.getHeight() * place.getHeight(), center.y, 1);

        // Border page: the first palette colour (after "none" and the picker) and the width bar.
        click(a, R.id.menu_layout_page_2);
        clickItem(a, R.id.border_color_list, 2);
        assertEquals(a.getResources().getIntArray(R.array.color_palette)[0], fv.getBorderColor());
        seek(a.findViewById(R.id.border_seek_bar), 1f);
        // A touch at the bar's right end gives the largest border ratio, 100.
        assertEquals(100, fv.getBorderRatio());

        // Background: black, then a gradient, a colour and a matte from their second-level lists;
        // the picture shop from the image tab.
        click(a, R.id.menu_background);
        click(a, R.id.btn_black_color);
        assertEquals(Color.BLACK, fv.getBgObject());
        click(a, R.id.btn_gradient_color);
        clickItem(a, R.id.rv_gradient, 1);
        ((View) a.findViewById(R.id.rv_gradient).getParent()).findViewById(R.id.btn_confirm).performClick();
        idle();
        assertTrue(fv.getBgObject() instanceof Drawable);
        click(a, R.id.btn_color);
        clickItem(a, R.id.rv_color, 2);
        // The colour list has no leading entries: item 2 is entry 2 of bg_colors.
        assertEquals(a.getResources().getIntArray(R.array.bg_colors)[2], fv.getBgObject());
        ((View) a.findViewById(R.id.rv_color).getParent()).findViewById(R.id.btn_confirm).performClick();
        idle();
        click(a, R.id.btn_matte_color);
        clickItem(a, R.id.rv_bg_matte, 0);
        assertTrue(fv.getBgObject() instanceof Shader);
        // Apply closes the second-level lists before the image tab is selected.
        click(a, R.id.btn_apply);
        selectTab(a, R.id.tabs, 2);
        clickItem(a, R.id.background_group_list, 0);
        // Tab 2 lists picture groups; tapping group 0 starts the shop for a result with request
        // code 34.
        startedForResult(a, ShopActivity.class, 34);

        // Filter on every photo: a filter of the popular set.
        click(a, R.id.menu_filter);
        clickItem(a, R.id.recycler_view_filter_set, 2);
        clickItem(a, R.id.recycler_view_filters, 1);
        assertNotNull(fv.getFilter());
        // The whole-picture filter is the same instance that each photo holds in its blur-filter
        // field.
        assertSame(fv.getFilter(), first.getBlurFilter());

        // Adjust: moving the bar hands the adjust group to every photo.
        click(a, R.id.menu_filter_page_1);
        seek(((ViewGroup) a.findViewById(R.id.seek_bar_layout)).getChildAt(1), 0.9f);
        assertNotNull(fv.getAdjustFilter());
        // The adjust group is handed to each photo as its colour filter, again as one shared
        // instance.
        assertSame(fv.getAdjustFilter(), first.getColorFilter());

        // Glitch on every photo.
        click(a, R.id.menu_glitch);
        clickItem(a, R.id.rv_glitch, 1);
        assertNotNull(fv.getGlitchFilter());
        // The glitch is shared the same way and sits in each photo's sharpen-filter field.
        assertSame(fv.getGlitchFilter(), first.getSharpenFilter());
        // The menu is hidden so the next touch reaches the picture and selects a photo.
        a.hideMenu();
        idle();

        // Tapping a photo selects it and opens its own menu: rotate, flip, crop.
        FreestyleItem top = fv.getFreestylePhotos().get(1);
        center = top.getMappedCenter();
        // The touch is sent to the parent at the top photo's mapped centre, so the photo drawn
        // there is the one selected.
        touch(parent, center.x, center.y, 0);
        assertSame(top, fv.getCurrentPhoto());
        float rotation = top.getRotation();
        click(a, R.id.menu_rotate);
        // Only the size of the turn is checked, so a turn either way of 90 degrees passes.
        assertEquals(90, Math.abs(top.getRotation() - rotation), 0.5f);
        click(a, R.id.menu_flip_horizontal);
        assertTrue(top.isFlipHorizontally() || top.isFlipVertically());
        click(a, R.id.menu_crop);
        // Crop is started for a result with request code 65, the same code the stitch crop uses
        // below.
        startedForResult(a, CropActivity.class, 65);

        // Frame: a downloaded frame of the first page goes over the picture; the shop opens from the panel.
        java.nio.file.Files.copy(new File("src/test/resources/server/assets.example/frame/simple_1.zip").toPath(),
                new File(DownloadUrls.downloadDir + "simple_1.zip").toPath());
        click(a, R.id.menu_frame);
        clickItem(a, R.id.recycler_view, 0);
        assertNotNull(fv.getFrame());
        click(a, R.id.store_button);
        startedForResult(a, ShopActivity.class, 36);
        click(a, R.id.done_button);
        // Done keeps the frame picked before the shop was opened.
        assertNotNull(fv.getFrame());

        // Draw: a stroke on the drawing layer can be undone.
        click(a, R.id.menu_draw);
        View drawView = a.findViewById(R.id.draw_view);
        // The stroke starts a quarter of the way across and moves half the width, ending at three
        // quarters; any stroke makes undo available.
        touch(drawView, drawView.getWidth() / 4f, drawView.getHeight() / 2f, drawView.getWidth() / 2f);
        assertTrue(a.findViewById(R.id.btn_undo).isEnabled());
        click(a, R.id.btn_done);

        // Add: a photo of the host's library (after the camera entry) joins the picture.
        List<Photo> library = photos();
        // The add panel lists the photos from the registered provider, so the library is
        // registered before that panel opens.
        PhotoEditor.init(app, null, new PhotoDataProvider() {
            @Override
            public List<Photo> getAllPhotos() {
                return library;
            }

            @Override
            public List<Album> getAlbums() {
                return new ArrayList<>(Collections.singletonList(new Album(-100, "All", library.get(0).getPath(), library.size())));
            }

            @Override
            public List<Photo> getAlbumPhotos(Album album) {
                return library;
            }

            @Override
            public void onPhotoSaved(Photo photo) {
            }
        });
        click(a, R.id.menu_add);
        clickItem(a, R.id.photo_list, 1);
        // The new photo loads in the background, so the count is awaited rather than read at once.
        assertTrue(until(() -> fv.getFreestyleCount() == 3));
    }

    @Test
    public void stitchPanels() throws Exception {
        PhotoEditor.openStitch(home, 1, new StitchParams().setPhotos(photos()).setSavePath(folder));
        StitchActivity s = Robolectric.buildActivity(StitchActivity.class, shadowOf(home).getNextStartedActivity()).setup().visible().get();
        StitchView sv = s.findViewById(R.id.stitch_view);
        // The wait covers both bitmaps and the total height; that height is kept to compare after
        // the border is set.
        assertTrue(until(() -> sv.getPhotos().size() == 2 && sv.getPhotos().get(1).getBitmap() != null && sv.getAllPhotoHeight() > 0));
        float height = sv.getAllPhotoHeight();

        // Orientation: side by side, then back to one under the other.
        click(s, R.id.orientation);
        assertEquals(LinearLayout.HORIZONTAL, sv.getOrientation());
        click(s, R.id.orientation);
        assertEquals(LinearLayout.VERTICAL, sv.getOrientation());

        // Border: the first colour (after "none") frames the photos, the bar widens it.
        click(s, R.id.border);
        // Item 1 maps to entry 0 of border_colors because item 0 is "none".
        clickItem(s, R.id.resourceIdLowerC1, 1);
        int color = s.getResources().getIntArray(R.array.border_colors)[0];
        assertEquals(color, sv.getBorderColor());
        Bitmap drawn = Bitmap.createBitmap(sv.getWidth(), sv.getHeight(), Bitmap.Config.ARGB_8888);
        sv.draw(new Canvas(drawn));
        // The pixel one step in from the corner lies in the border, so it must be drawn in the
        // chosen colour.
        assertEquals(color, drawn.getPixel(1, 1));
        // A border changes the height the photos take in total.
        assertNotEquals(height, sv.getAllPhotoHeight(), 0.01f);
        seek(s.findViewById(R.id.resourceIdUpperY5), 1f);
        assertEquals(100, sv.getBorderRatio());

        // Tapping the first photo opens its menu; crop starts the crop screen.
        touch(sv, sv.getWidth() / 2f, sv.getWidth() / 4f, 0);
        StitchPhoto selected = sv.getCurrentPhoto();
        assertSame(sv.getPhotos().get(0), selected);
        click(s, R.id.menu_crop);
        startedForResult(s, CropActivity.class, 65);
        // The single-photo menu is closed before the filter panel is opened.
        click(s, R.id.btn_single_edit_close);

        // Filter on every photo, then an adjustment.
        click(s, R.id.filter);
        clickItem(s, R.id.filter_set_recycler_view, 2);
        clickItem(s, R.id.filter_recycler_view, 1);
        assertNotNull(sv.getFilter());
        click(s, R.id.adjust);
        seek(((ViewGroup) s.findViewById(R.id.seek_bar_layout)).getChildAt(1), 0.9f);
        assertNotNull(sv.getAdjustFilter());

        // Glitch takes the filter place.
        Object filter = sv.getFilter();
        click(s, R.id.glitch);
        clickItem(s, R.id.rv_glitch, 1);
        assertNotEquals(filter, sv.getFilter());
        assertNotNull(sv.getFilter());
        // The menu is hidden so the add panel opens on its own.
        s.hideMenu();
        idle();

        // Add: the add tile opens the picker; the picked photo joins; a delete takes it away.
        click(s, R.id.add);
        clickItem(s, R.id.photo_recycler_view, 0);
        // Item 0 of the add list opens the picture picker for a result with request code 49; the
        // reply carries the chosen photo under key_selected_photo.
        Intent picker = startedForResult(s, PictureSelectActivity.class, 49);
        Photo picked = photos().get(0);
        shadowOf(s).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("key_selected_photo", picked));
        assertTrue(until(() -> sv.getPhotos().size() == 3));
        RecyclerView list = s.findViewById(R.id.photo_recycler_view);
        // The new photo's holder sits at position 3, one after its index among the photos, since
        // the list starts with the add tile; its delete button removes it.
        assertTrue(until(() -> list.findViewHolderForAdapterPosition(3) != null));
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.iv_delete).performClick();
        idle();
        assertEquals(2, sv.getPhotos().size());
    }
}
