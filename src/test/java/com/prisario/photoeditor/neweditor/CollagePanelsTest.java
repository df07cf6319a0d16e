/*
 * Drives the collage editor under Robolectric through the same taps and drags a user would make,
 * then checks the collage view, its parent and the overlay stickers after each step. Every test
 * first prepares the device and a home activity through the Collage helpers and writes small photo
 * files into storage. It then calls open, which registers a library with PhotoEditor, starts the
 * editor through that facade and builds CollageActivity from the intent the home activity started.
 * The editor field is shared by all helpers, so open must run before click, tap or touch. Each
 * helper ends by advancing the main looper, because the panels open and apply their changes
 * through posted work and animations, and the next lookup would otherwise find no view.
 */
package com.prisario.photoeditor.neweditor;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.collage.Collage;
import com.prisario.photoeditor.entity.Album;
import com.prisario.photoeditor.entity.CollagePhoto;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.entity.RatioEntity;
import com.prisario.photoeditor.manager.PhotoDataProvider;
import com.prisario.photoeditor.manager.PhotoEditor;
import com.prisario.photoeditor.manager.params.CollageParams;
import com.prisario.photoeditor.myview.layout.bean.LayoutItem;
import com.prisario.photoeditor.utils.DisplayUtils;
import com.prisario.photoeditor.view.collage.CollageItem;
import com.prisario.photoeditor.view.collage.CollageParentView;
import com.prisario.photoeditor.view.collage.CollageView;
import com.prisario.photoeditor.view.draw.DrawBlankView;
import com.prisario.photoeditor.view.sticker.BitmapSticker;
import com.prisario.photoeditor.view.sticker.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import glitch.ProgressGlitchFilter;
import java.lang.reflect.Method;
import org.robolectric.annotation.GraphicsMode;

import pen.EraserPen;
import photo.selfie.beauty.candy.camera.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The collage editor: each bottom panel, driven as a user would, changes the collage as coded. */
@RunWith(RobolectricTestRunner.class)
public class CollagePanelsTest {

    /**
     * Set by open and read by every helper; it stays null until open has built the activity.
     */
    private CollageActivity editor;

    @Test
    public void panelsChangeTheCollage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Collage.device(app);
        // The home activity only starts the editor; open reads the intent it started to build
        // CollageActivity.
        Activity home = Collage.home(app);
        // The host's library, which the add panel lists; the collage opens on its first two.
        List<Photo> photos = threePhotos();
        open(home, photos);
        CollageView collage = editor.findViewById(R.id.collage_view);
        CollageParentView parent = editor.findViewById(R.id.collage_parent_view);
        View menu = editor.findViewById(R.id.bottom_menu_container);

        // The layout panel opens by itself on its templates; a tap puts another template on.
        LayoutItem template = collage.getTemplate();
        assertNotNull(template);
        assertEquals(View.VISIBLE, menu.getVisibility());
        // Position 1 is tapped so the next assertion passes only if the tap swapped the template
        // shown on open for a different LayoutItem.
        tap(menu, R.id.layout_recyclerView, 1);
        assertNotEquals(template, collage.getTemplate());

        // Ratio: the collage takes the picked shape.
        click(R.id.ratio_button);
        tap(menu, R.id.ratio_list, 2);
        RatioEntity ratio = editor.getCurrentRatio();
        ViewGroup.LayoutParams size = parent.getLayoutParams();
        // Layout params are whole pixels, so width over height is compared to the ratio with a
        // tolerance: a 3:4 pick sized 601 by 800 gives 0.751 against 0.75.
        assertEquals(ratio.getWidth() / (float) ratio.getHeight(), size.width / (float) size.height, 0.02f);

        // Border: a colour and the border width slider.
        click(R.id.border_button);
        tap(menu, R.id.border_color_list, 2);
        assertNotEquals(0, collage.getBorderColor());
        drag(menu.findViewById(R.id.border_ratio_seek_bar), 0.2f);
        // The touch lands at a fifth of the slider, so a ratio under 40 shows that the value
        // followed the touch position and did not stay at a high setting.
        assertTrue(collage.getBorderRatio() < 40);

        // Margin: the padding slider is applied and kept.
        click(R.id.margin_button);
        // DisplayUtils is a single shared instance, so the padding is read before the drag and
        // compared afterwards to see that the slider changed the stored value.
        int padding = DisplayUtils.getInstance().getCollagePadding();
        drag(menu.findViewById(R.id.padding_seek_bar), 0.5f);
        assertNotEquals(padding, DisplayUtils.getInstance().getCollagePadding());

        // Background: black, then a preset colour of the colour panel; a photo blurred; the shop from the picture tab.
        click(R.id.background_button);
        menu.findViewById(R.id.background_more_color_black).performClick();
        assertEquals(0xff000000, parent.getBgObject());
        menu.findViewById(R.id.background_more_color_color).performClick();
        // The colour sub-panel opens through posted work; without this wait rv_color is not yet in
        // the tree and tap fails.
        idle(300);
        tap(menu, R.id.rv_color, 3);
        int color = (Integer) parent.getBgObject();
        assertNotEquals(0xff000000, color);
        // The search is scoped to menu_container so the confirm button of the colour panel is
        // clicked, not another view that shares the btn_confirm id elsewhere in the tree.
        menu.findViewById(R.id.menu_container).findViewById(R.id.btn_confirm).performClick();
        idle(300);
        // After confirm the preset colour must still be the background, so closing the panel kept
        // the pick and did not restore black.
        assertEquals(color, parent.getBgObject());
        click(R.id.background_button);
        ViewPager bgTabs = menu.findViewById(R.id.view_pager);
        bgTabs.setCurrentItem(0);
        idle(300);
        // On the photo tab, item 1 makes the collage's first photo the background, so the parent's
        // image path must equal that photo's real path.
        tap(menu, R.id.lower_recyclerview, 1);
        assertEquals(collage.getCollagePhotos().get(0).getRealPath(), parent.getImagePath());
        bgTabs.setCurrentItem(2);
        idle(300);
        tap(menu, R.id.bg_group_list, 0);
        // The shop is started without a result, so it is read from the plain started-activity
        // queue.
        Intent shop = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());

        // Filter over the whole collage, glitch, adjust.
        click(R.id.filter_button);
        tap(menu, R.id.filter_set_recycler_view, 2);
        // The filter list reloads for the picked set; the wait lets its holders exist before item
        // 1 is tapped.
        idle(300);
        tap(menu, R.id.filter_recycler_view, 1);
        assertNotNull(collage.getFilter());
        for (CollagePhoto photo : collage.getCollagePhotos()) {
            // assertSame, not assertEquals: one filter instance is shared by every photo of the
            // collage.
            assertSame(collage.getFilter(), photo.getFilter());
        }
        click(R.id.adjust_button);
        // Child 1 of the beauty row is the adjust slider; a touch at nine tenths moves it far from
        // its start, so an adjust filter must be created.
        drag(((ViewGroup) editor.findViewById(R.id.upper_beauty_around)).getChildAt(1), 0.9f);
        assertNotNull(collage.getAdjustFilter());
        click(R.id.glitch_button);
        tap(menu, R.id.rv_glitch, 1);
        assertNotNull(collage.getFilter());
        // The glitch becomes the collage filter and is again the very instance held by the second
        // photo.
        assertSame(collage.getFilter(), collage.getCollagePhotos().get(1).getFilter());

        // Drawing: the eraser takes the pen's place.
        click(R.id.draw_button);
        DrawBlankView draw = editor.findViewById(R.id.draw_view);
        menu.findViewById(R.id.btn_eraser).performClick();
        assertTrue(draw.getPen() instanceof EraserPen);
        // The drawing panel is closed with its OK button before another panel is opened.
        editor.findViewById(R.id.btn_ok).performClick();
        idle(300);

        // Frame: the panel's shop button.
        click(R.id.frame_button);
        idle(500);
        editor.findViewById(R.id.btn_shop).performClick();
        ShadowActivity.IntentForResult frameShop = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(ShopActivity.class.getName(), frameShop.intent.getComponent().getClassName());
        // The frame shop is started for a result; both its class and its request code 36 are fixed
        // here.
        assertEquals(36, frameShop.requestCode);
        editor.findViewById(R.id.btn_confirm).performClick();
        idle(300);

        // A tap on a photo opens its own panel: turn it, then the rotate panel; a filter only on it.
        touch(collage, 0.75f, 0.75f);
        CollageItem cell = collage.getCurrentLayout();
        assertNotNull(cell);
        menu.findViewById(R.id.rotate_clockwise).performClick();
        // Rotations add up on the same cell: clockwise gives 90, then rotate_right in the rotate
        // panel gives 180.
        assertEquals(90f, cell.getRotation(), 0.01f);
        menu.findViewById(R.id.rotate).performClick();
        idle(300);
        menu.findViewById(R.id.rotate_right).performClick();
        assertEquals(180f, cell.getRotation(), 0.01f);
        menu.findViewById(R.id.single_rotate_close).performClick();
        idle(300);
        // Closing the rotate panel also clears the selected cell.
        assertNull(collage.getCurrentLayout());
        touch(collage, 0.25f, 0.25f);
        menu.findViewById(R.id.filter).performClick();
        idle(300);
        // The filter picked in the single-photo panel goes to the cell selected at a quarter, so
        // the two photos no longer share one filter instance.
        tap(menu, R.id.filter_recycler_view, 2);
        assertNotSame(collage.getCollagePhotos().get(0).getFilter(), collage.getCollagePhotos().get(1).getFilter());

        // Add: the third photo of the library joins the collage.
        click(R.id.add_button);
        idle(500);
        // Position 3 maps to library index 2, so the add list shows one item ahead of the
        // library's photos.
        tap(menu, R.id.rv_photo, 3);
        idle(500);
        assertEquals(3, collage.getCollagePhotos().size());
        assertEquals(photos.get(2).getPath(), collage.getCollagePhotos().get(2).getPath());

        // A photo overlay (photo sticker): opacity, filter and glitch of its panel.
        click(R.id.photo_sticker_button);
        // The sticker button starts a picker for a result; the test answers it as the picker
        // would, with the chosen photo under key_selected_photo.
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("key_selected_photo", photos.get(2)));
        // The long wait lets the picked photo decode into the sticker's bitmap before the sticker
        // is read.
        idle(2000);
        StickerView stickers = editor.findViewById(R.id.sticker_view);
        BitmapSticker sticker = stickers.getCurrentBitmapSticker();
        assertNotNull(sticker);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.layout_overlay_menu).getVisibility());
        drag(editor.findViewById(R.id.seek_bar_opacity), 0.5f);
        // A touch at half the opacity bar gives an alpha near 127 out of 255, so anything under
        // 200 shows the bar took effect.
        assertTrue(sticker.getAlpha() < 200);
        editor.findViewById(R.id.layout_overlay_menu).findViewById(R.id.filter).performClick();
        idle(300);
        tap(editor.findViewById(R.id.layout_overlay_filter_menu), R.id.rv_overlay_filter, 1);
        // An item of the overlay filter list is stored on the sticker as its glitch filter, so
        // that is the field checked here.
        assertNotNull(sticker.getGlitchFilter());
        // The filter panel is closed before the overlay menu's glitch button is pressed.
        editor.findViewById(R.id.overlay_filter_close).performClick();
        idle(300);
        editor.findViewById(R.id.layout_overlay_menu).findViewById(R.id.glitch).performClick();
        idle(300);
        tap(editor.findViewById(R.id.layout_glitch_menu), R.id.rv_glitch, 2);
        assertTrue(sticker.getGlitchFilter() instanceof ProgressGlitchFilter);
    }

    /**
     * Clicks the view with that id anywhere in the editor, then waits 500 ms for the panel it
     * opens.
     */
    private void click(int id) throws Exception {
        editor.findViewById(id).performClick();
        idle(500);
    }

    /** Taps the item at the position of the list with that id under the root. */
    private void tap(View root, int listId, int position) throws Exception {
        // Messages carry the resource entry name, so a failure names the missing list or item; a
        // holder exists only for items laid out on screen.
        RecyclerView list = root.findViewById(listId);
        assertNotNull("no list " + root.getResources().getResourceEntryName(listId), list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no item " + position + " in " + root.getResources().getResourceEntryName(listId), holder);
        // The item view may not hold the listener itself, so the click goes to the first view
        // inside it that does.
        clickable(holder.itemView).performClick();
        idle(300);
    }

    /** The view itself when it takes clicks, else the first view inside it that does. */
    private static View clickable(View view) {
        if (view.hasOnClickListeners() || !(view instanceof ViewGroup)) {
            return view;
        }
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View child = clickable(((ViewGroup) view).getChildAt(i));
            if (child.hasOnClickListeners()) {
                return child;
            }
        }
        return view;
    }

    /** A finger put down and lifted on the slider at that fraction of its width. */
    private void drag(View bar, float fraction) throws Exception {
        // The tap is made at mid-height, so only the fraction of the width sets where the thumb
        // lands.
        touch(bar, fraction, 0.5f);
    }

    /**
     * Fractions are turned into pixels of the view: with fx 0.75 on a 400 wide view, x is 300. A
     * down at 0 ms and an up at 10 ms in the same place, with no move between, is read as a tap.
     */
    private void touch(View view, float fx, float fy) throws Exception {
        float x = view.getWidth() * fx;
        float y = view.getHeight() * fy;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        idle(300);
    }

    /** Runs the clock and lets background work finish. */
    /** Three MediaStore photos, blue, green and red, 30, 40 and 50 wide and 40 high. */
    private static List<Photo> threePhotos() throws Exception {
        List<Photo> photos = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            String path = Collage.photo("DCIM/Camera", "p" + i + ".png", 30 + 10 * i, 40, 0xFF000000 | (0xFF << (8 * i)), 0);
            photos.add(new Photo(path, 30 + 10 * i, 40));
        }
        return photos;
    }

    /** Home opens the collage editor through the facade on the first two photos; all of them are the host's library. */
    private void open(Activity home, final List<Photo> photos) throws Exception {
        // Every query is answered from the same list, so the add panel and the albums all show
        // these photos; onPhotoSaved does nothing.
        PhotoEditor.init(home.getApplication(), null, new PhotoDataProvider() {
            public List<Photo> getAllPhotos() { return photos; }
            public List<Album> getAlbums() { return Collections.singletonList(new Album(-100, "All", photos.get(0).getPath(), photos.size())); }
            public List<Photo> getAlbumPhotos(Album album) { return photos; }
            public void onPhotoSaved(Photo photo) { }
        });
        // Only the first two photos are copied into a fresh list for the editor; the third stays
        // for the add panel and the overlay picker.
        PhotoEditor.openCollage(home, 1, new CollageParams().setPhotos(new ArrayList<>(photos.subList(0, 2)))
                .setSavePath(new File(Environment.getExternalStorageDirectory(), "NewEditor").getPath()));
        // The activity is built from the intent the facade made home start, then set up and made
        // visible so its views are measured; the wait lets the photos load.
        editor = Robolectric.buildActivity(CollageActivity.class, shadowOf(home).getNextStartedActivity()).setup().visible().get();
        idle(1500);
    }

    /**
     * Advances the main looper clock in 100 ms steps, sleeping 30 ms of real time per step so
     * background threads can finish and post back. 300 gives three steps, and anything under 100
     * gives none.
     */
    private static void idle(int millis) throws Exception {
        for (int i = 0; i < millis / 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
    }

    @Test
    public void overlayGlitchKeepsItsIntensityWhenReopened() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Collage.device(app);
        Activity home = Collage.home(app);
        List<Photo> photos = threePhotos();
        // This test shares only the setup with the one above and opens a fresh editor on the same
        // three photos.
        open(home, photos);

        // A photo overlay gets a glitch, whose intensity is then set to about a third.
        click(R.id.photo_sticker_button);
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("key_selected_photo", photos.get(2)));
        idle(2000);
        BitmapSticker sticker = ((StickerView) editor.findViewById(R.id.sticker_view)).getCurrentBitmapSticker();
        View overlayMenu = editor.findViewById(R.id.layout_overlay_menu);
        overlayMenu.findViewById(R.id.glitch).performClick();
        idle(300);
        // Item 2 of the glitch list gives a ProgressGlitchFilter, whose value the slider controls.
        tap(editor.findViewById(R.id.layout_glitch_menu), R.id.rv_glitch, 2);
        ViewGroup seekRow = editor.findViewById(R.id.layout_glitch_seek_bar);
        // The slider is the first child of the seek row; a touch at 0.3 of its width sets an
        // intensity under 50.
        drag(seekRow.getChildAt(0), 0.3f);
        int chosen = ((ProgressGlitchFilter) sticker.getGlitchFilter()).getValue();
        assertTrue(chosen < 50);

        // Closed and opened again, the panel shows that intensity and the overlay keeps it.
        editor.findViewById(R.id.layout_glitch_menu).findViewById(R.id.glitch_close).performClick();
        idle(300);
        // Reopening the panel must neither reset the filter's value nor show another value on the
        // slider.
        overlayMenu.findViewById(R.id.glitch).performClick();
        idle(300);
        assertEquals(chosen, ((ProgressGlitchFilter) sticker.getGlitchFilter()).getValue());
        assertEquals(chosen, ((com.prisario.photoeditor.view.seekbar.SeekBar) seekRow.getChildAt(0)).getProgress());
    }

    /** A photo turned a quarter in its cell and dragged far down still fills the cell: no empty band opens at its top. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void turnedPhotoDraggedDownStillFillsItsCell() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Collage.device(app);
        Activity home = Collage.home(app);
        List<Photo> photos = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // Both photos are red and twice as tall as wide, so a quarter turn makes each one
            // wide.
            photos.add(new Photo(Collage.photo("DCIM/Camera", "t" + i + ".png", 30, 60, 0xFFFF0000, 0), 30, 60));
        }
        open(home, photos);
        CollageView collage = editor.findViewById(R.id.collage_view);
        View menu = editor.findViewById(R.id.bottom_menu_container);
        touch(collage, 0.25f, 0.25f);
        CollageItem cell = collage.getCurrentLayout();
        assertNotNull(cell);
        menu.findViewById(R.id.rotate_clockwise).performClick();
        idle(300);
        // getBounds is private and read by reflection; the result is copied into a new RectF so
        // the point checked later keeps the cell's place from before the drag.
        Method bounds = CollageItem.class.getDeclaredMethod("getBounds");
        bounds.setAccessible(true);
        RectF r = new RectF((RectF) bounds.invoke(cell));
        float x = r.centerX();
        float y = r.centerY();
        collage.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves go down in tenths of the collage's height from the cell's centre, so the
        // finger ends a full collage height below where it started.
        for (int i = 1; i <= 10; i++) {
            collage.dispatchTouchEvent(MotionEvent.obtain(0, 10 * i, MotionEvent.ACTION_MOVE, x, y + collage.getHeight() * i / 10f, 0));
        }
        collage.dispatchTouchEvent(MotionEvent.obtain(0, 120, MotionEvent.ACTION_UP, x, y + collage.getHeight(), 0));
        idle(300);
        Bitmap shot = Bitmap.createBitmap(collage.getWidth(), collage.getHeight(), Bitmap.Config.ARGB_8888);
        collage.draw(new Canvas(shot));
        // A quarter of the cell's height below its top must still show the red photo, so the drag
        // left no uncovered band there.
        assertEquals(0xFFFF0000, shot.getPixel((int) x, (int) (r.top + r.height() / 4)));
    }
}
