/*
 * Opens the poster and multi-fit editors through the facade and works their panels with clicks,
 * taps and swipes, then checks the result on the views or on the pixels of the shown and saved
 * pictures. setUp prepares the device and home screen, puts two photos on the device and registers
 * a PhotoDataProvider over the photos list, which the add menus read; tearDown clears the provider
 * and stops the server when one was started. Small helpers wait with until for views to be laid
 * out before touching them, and settle lets menu animations end between steps. Native graphics
 * mode gives real pixel values for the colour assertions.
 */
package com.prisario.photoeditor.neweditor;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.activity.ShareActivity;
import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.activity.TemplateActivity;
import com.prisario.photoeditor.collage.Collage;
import com.prisario.photoeditor.entity.Album;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.entity.TemplatePhoto;
import com.prisario.photoeditor.fragment.pager.ShopFontFragment;
import com.prisario.photoeditor.manager.PhotoDataProvider;
import com.prisario.photoeditor.manager.PhotoEditor;
import com.prisario.photoeditor.manager.params.MultiFitParams;
import com.prisario.photoeditor.manager.params.PosterParams;
import com.prisario.photoeditor.utils.EditorConfigs;
import com.prisario.photoeditor.utils.transform.PhotoTransformation;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.prisario.photoeditor.view.sticker.TextSticker;
import com.prisario.photoeditor.view.template.TemplateViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import photo.selfie.beauty.candy.camera.R;
import resourceserver.ResourceServer;
import resourceserver.Served;

import static com.prisario.photoeditor.collage.Collage.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The panels of the template (poster) and multi-fit editors change the picture as coded. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplateMultiFitPanelsTest {

    private Application app;
    private Activity home;
    /**
     * Shared with the provider, so the add menus and the multi-fit editor see the very photos that
     * setUp put on the device.
     */
    private final List<Photo> photos = new ArrayList<>();
    /**
     * Non-null only in textFontFromShop; tearDown stops it only then.
     */
    private ResourceServer server;

    /**
     * Lets setUp see which test is about to run.
     */
    @Rule
    public final TestName test = new TestName();

    @Before
    public void setUp() throws Exception {
        // The font shop's test downloads from the stand-in, started before the app start loads
        // DownloadUrls, which fixes its urls then.
        if (test.getMethodName().equals("textFontFromShop")) {
            server = Served.start(new File("src/test/resources/server"));
        }
        app = RuntimeEnvironment.getApplication();
        Collage.device(app);
        home = Collage.home(app);
        // A 30x40 red photo and a 40x30 green one; the multi-fit pixel checks depend on these
        // sizes and colours.
        photos.add(picture("a.png", 30, 40, Color.RED));
        photos.add(picture("b.png", 40, 30, Color.GREEN));
        // The add menus read the host's photo library.
        PhotoEditor.init(app, null, new PhotoDataProvider() {
            public List<Photo> getAllPhotos() {
                return photos;
            }

            public List<Album> getAlbums() {
                // A single album, with id -100 and a count equal to the number of photos.
                return Collections.singletonList(new Album(-100, "All", null, photos.size()));
            }

            public List<Photo> getAlbumPhotos(Album album) {
                return photos;
            }

            public void onPhotoSaved(Photo photo) {
            }
        });
    }

    @After
    public void tearDown() {
        // Clears the provider so no later test sees this one.
        PhotoEditor.init(app, null, null);
        if (server != null) {
            Served.stop(server);
        }
    }

    /** A small picture on the device, as a row of MediaStore. */
    private static Photo picture(String name, int width, int height, int color) throws Exception {
        // Collage.photo returns the picture's path, which the Photo keeps together with its size.
        return new Photo(Collage.photo("DCIM/Camera", name, width, height, color, 0), width, height);
    }

    /** Lets a menu finish sliding in or out, as a user's next tap would. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void touch(View view, int action, float x, float y) {
        // downTime 0 and metaState 0; each event is recycled once dispatched.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger put down at (x1, y1) and lifted at (x2, y2). */
    private static void swipe(View view, float x1, float y1, float x2, float y2) {
        touch(view, MotionEvent.ACTION_DOWN, x1, y1);
        // The move through the midpoint makes views that track motion see a stroke and not a jump.
        touch(view, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2);
        touch(view, MotionEvent.ACTION_MOVE, x2, y2);
        touch(view, MotionEvent.ACTION_UP, x2, y2);
    }

    /** Drags a seek bar's thumb to the fraction of its width. */
    private static void slide(View seekBar, float fraction) {
        // The thumb is put at width times fraction, one pixel down: for a 200 px bar, 0 gives x 0
        // and 1 gives x 200.
        float x = seekBar.getWidth() * fraction;
        swipe(seekBar, x, 1, x, 1);
    }

    /** Taps the list item at the position once the list has laid it out. */
    private static void item(RecyclerView list, int position) throws Exception {
        // Waits until the list has bound a holder at that position, since an item that is not yet
        // laid out cannot be clicked.
        assertTrue(until(() -> list.findViewHolderForAdapterPosition(position) != null));
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** The view once it is laid out in root. */
    private static <T extends View> T find(View root, int id) throws Exception {
        // Requires a width above zero, so the view is laid out and not merely inflated.
        assertTrue(until(() -> root.findViewById(id) != null && root.findViewById(id).getWidth() > 0));
        return root.findViewById(id);
    }

    private static void click(View root, int id) throws Exception {
        find(root, id).performClick();
    }

    @Test
    public void templatePanels() throws Exception {
        NewEditorTest.template();
        // Saves into the app's files directory, since these tests only read back what the share
        // screen reports.
        PhotoEditor.openPoster(home, 1, new PosterParams().setPhotos(photos).setSavePath(app.getFilesDir().getPath()));
        TemplateActivity editor = Robolectric.buildActivity(TemplateActivity.class, shadowOf(home).getNextStartedActivity()).setup().visible().get();
        TemplateViewGroup poster = editor.findViewById(R.id.template_view_group);
        // The poster takes the 20x30 frame's shape and shows both photos.
        assertTrue(until(() -> poster.getTemplate() != null && Math.abs(poster.getWidth() * 3 - poster.getHeight() * 2) < 6 && poster.getPhotos().size() == 2
                && poster.getPhotos().get(0).getBitmap() != null && poster.getPhotos().get(1).getBitmap() != null));
        StickerView stickers = editor.findViewById(R.id.sticker_view);
        View menu = editor.findViewById(R.id.menu_container);
        // The poster's size is read once here; the taps below aim at fractions of it.
        float w = poster.getWidth(), h = poster.getHeight();

        // A tap on the left place opens the single-photo tools on its photo: flip, crop, turn.
        swipe(stickers, w / 4, h / 2, w / 4, h / 2);
        TemplatePhoto left = poster.getCurrentPhoto();
        assertEquals(photos.get(0).getPath(), left.getPhoto().getPath());
        click(menu, R.id.menu_flip_horizontal);
        // The expected value is the transformation a fresh PhotoTransformation gives for (0, true,
        // false).
        assertEquals(new PhotoTransformation(editor).applyTransform(editor, 0, true, false), left.getTransformation());
        click(menu, R.id.menu_crop);
        ShadowActivity.IntentForResult crop = shadowOf(editor).getNextStartedActivityForResult();
        // The crop screen is started with request code 65; its result passes the new path as
        // "CROP_PATH".
        assertEquals(65, crop.requestCode);
        String cropped = picture("c.png", 10, 20, Color.BLUE).getPath();
        shadowOf(editor).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("CROP_PATH", cropped));
        assertEquals(cropped, left.getRealPath());
        // The 10x20 crop makes the bitmap twice as tall as it is wide.
        assertTrue(until(() -> left.getBitmap() != null && left.getBitmap().getHeight() == 2 * left.getBitmap().getWidth()));
        click(menu, R.id.menu_rotate);
        click(menu, R.id.menu_rotate);
        // After two rotate clicks the transformation matches (90, true, false), and the bitmap
        // turns to twice as wide as tall.
        assertEquals(new PhotoTransformation(editor).applyTransform(editor, 90, true, false), left.getTransformation());
        assertTrue(until(() -> left.getBitmap() != null && left.getBitmap().getWidth() == 2 * left.getBitmap().getHeight()));
        click(menu, R.id.btn_rotate_close);
        settle();
        // Closing the tools clears the current place, so later panels act on the whole poster.
        assertNull(poster.getCurrentPhoto());

        // Replace: the right place takes the photo picked in the add menu.
        swipe(stickers, w * 3 / 4, h / 2, w * 3 / 4, h / 2);
        click(menu, R.id.menu_replace);
        // Grid position 1 holds the first photo, so the right place ends up with the same photo as
        // the left one.
        item(find(menu, R.id.rv_photo), 1);
        assertEquals(photos.get(0).getPath(), poster.getPhotos().get(1).getPhoto().getPath());
        // Back closes the replace menu and also clears the current place.
        editor.onBackPressed();
        settle();
        assertNull(poster.getCurrentPhoto());

        // With no place selected, filter, adjust and glitch go to every photo.
        editor.findViewById(R.id.btn_filter).performClick();
        // Filter set 2, then filter 1 of that set.
        item(find(menu, R.id.filter_set_recycler_view), 2);
        item(find(menu, R.id.filter_recycler_view), 1);
        assertNotNull(poster.getFilter());
        editor.findViewById(R.id.btn_adjust).performClick();
        LinearLayout adjustBar = editor.findViewById(R.id.seek_bar_layout);
        assertEquals(View.VISIBLE, adjustBar.getVisibility());
        // The first child of the adjust bar applies an adjustment, after which the poster holds an
        // adjust filter.
        adjustBar.getChildAt(0).performClick();
        assertNotNull(poster.getAdjustFilter());
        editor.findViewById(R.id.btn_glitch).performClick();
        item(find(menu, R.id.rv_glitch), 1);
        assertNotNull(poster.getGlitchFilter());
        for (TemplatePhoto photo : poster.getPhotos()) {
            // assertSame: every photo holds the poster's own filter objects, not copies.
            assertSame(poster.getFilter(), photo.getFilter());
            assertSame(poster.getAdjustFilter(), photo.getAdjustFilter());
            assertSame(poster.getGlitchFilter(), photo.getGlitchFilter());
        }
        editor.onBackPressed();
        settle();

        // Text goes on the poster as a text sticker.
        editor.findViewById(R.id.btn_text).performClick();
        ((EditText) editor.findViewById(R.id.edit_text)).setText("Hi");
        editor.findViewById(R.id.edit_ok_button).performClick();
        assertTrue(until(() -> stickers.getStickerCount() == 1));
        assertEquals("Hi", ((TextSticker) stickers.getStickers().get(0)).getText());

        // Drawing: a stroke over the poster lands in the drawing (undo comes on), confirm keeps it.
        editor.findViewById(R.id.btn_draw).performClick();
        View title = editor.findViewById(R.id.draw_title_view);
        assertEquals(View.VISIBLE, title.getVisibility());
        // Undo is off before any stroke, so its turning on proves the stroke below was recorded.
        assertTrue(!title.findViewById(R.id.btn_undo).isEnabled());
        // A stroke from (5, 5) to (w/3, 10) over the sticker view, which lies over the poster.
        swipe(stickers, 5, 5, w / 3, 10);
        assertTrue(until(() -> title.findViewById(R.id.btn_undo).isEnabled()));
        title.findViewById(R.id.btn_confirm).performClick();
        assertEquals(View.GONE, title.getVisibility());
    }

    /** Saves the poster and reads the saved picture back. */
    private static Bitmap save(TemplateActivity editor) throws Exception {
        editor.findViewById(R.id.btn_save).performClick();
        assertTrue(until(() -> shadowOf(editor).peekNextStartedActivity() != null));
        return BitmapFactory.decodeFile(shadowOf(editor).getNextStartedActivity().getStringExtra(ShareActivity.KEY_PATH));
    }

    /**
     * The text menu's shop opens on its Font page: a font missing on the server fails with the
     * download error; one downloaded there shows its preview in the text menu's font grid and,
     * used, changes the saved text. It has a sandbox of its own, where DownloadUrls loads after
     * the stand-in is started.
     */
    @Test
    @Config(instrumentedPackages = {"resourceserver", "com.prisario.photoeditor.neweditor.fontshop"})
    public void textFontFromShop() throws Exception {
        NewEditorTest.template();
        PhotoEditor.openPoster(home, 1, new PosterParams().setPhotos(photos).setSavePath(app.getFilesDir().getPath()));
        TemplateActivity editor = Robolectric.buildActivity(TemplateActivity.class, shadowOf(home).getNextStartedActivity()).setup().visible().get();
        TemplateViewGroup poster = editor.findViewById(R.id.template_view_group);
        assertTrue(until(() -> poster.getPhotos().size() == 2 && poster.getPhotos().get(1).getBitmap() != null));
        StickerView stickers = editor.findViewById(R.id.sticker_view);
        editor.findViewById(R.id.btn_text).performClick();
        ((EditText) editor.findViewById(R.id.edit_text)).setText("Hello");
        editor.findViewById(R.id.edit_ok_button).performClick();
        assertTrue(until(() -> stickers.getStickerCount() == 1));
        TextSticker text = (TextSticker) stickers.getStickers().get(0);
        // The picture saved before the font change, compared at the end.
        Bitmap plain = save(editor);

        // A tap on the text selects it again; its font page's shop control opens the shop on fonts.
        swipe(stickers, stickers.getWidth() / 2f, stickers.getHeight() / 2f, stickers.getWidth() / 2f, stickers.getHeight() / 2f);
        // The text menu is looked up from the decor view, since it may lie outside the content
        // view.
        click(editor.getWindow().getDecorView(), R.id.sticker_text_menu_font);
        // The menu is a bottom panel: its top row lies below the middle of the text's sticker view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int[] row = new int[2], view = new int[2];
        editor.findViewById(R.id.sticker_text_menu_font).getLocationInWindow(row);
        stickers.getLocationInWindow(view);
        // Window coordinates: the font row's top must lie below the vertical middle of the sticker
        // view.
        assertTrue(row[1] > view[1] + stickers.getHeight() / 2);
        click(editor.getWindow().getDecorView(), R.id.btn_shop);
        ShadowActivity.IntentForResult toShop = shadowOf(editor).getNextStartedActivityForResult();
        // The text menu opens the shop with request code 35.
        assertEquals(35, toShop.requestCode);
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, toShop.intent).setup().visible().get();
        TabLayout tabs = shop.findViewById(R.id.tab_layout);
        assertEquals("Font", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
        // A one-element array, because the lambda below can only assign into an effectively final
        // variable.
        RecyclerView[] fonts = new RecyclerView[1];
        assertTrue(until(() -> {
            for (Fragment page : shop.getSupportFragmentManager().getFragments()) {
                // The font fragment's root view is itself the RecyclerView.
                if (page instanceof ShopFontFragment && page.getView() != null) fonts[0] = (RecyclerView) page.getView();
            }
            return fonts[0] != null;
        }));

        // The second font's zip is not on the server.
        item(fonts[0], 1);
        // The failed download shows the download_failed string as a toast.
        assertTrue(until(() -> app.getString(R.string.download_failed).equals(ShadowToast.getTextOfLatestToast())));

        // The first downloads; its preview (3:1) shows in the text menu's font grid, after "Local".
        item(fonts[0], 0);
        RecyclerView grid = editor.findViewById(R.id.rv_font);
        assertTrue(until(() -> {
            RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(1);
            // Waits until the icon holds a BitmapDrawable, meaning the preview has been loaded and
            // not just a placeholder.
            if (holder == null || !(((ImageView) holder.itemView.findViewById(R.id.font_icon)).getDrawable() instanceof BitmapDrawable)) return false;
            Bitmap preview = ((BitmapDrawable) ((ImageView) holder.itemView.findViewById(R.id.font_icon)).getDrawable()).getBitmap();
            // The preview is more than twice as wide as tall, as the 3:1 preview is.
            return preview.getWidth() > 2 * preview.getHeight();
        }));
        // Tapped again, it ends the shop; the editor puts it on the text, whose saved pixels change.
        item(fonts[0], 0);
        // Tapping a font that is already downloaded ends the shop with a result.
        assertTrue(shop.isFinishing());
        shadowOf(editor).receiveResult(toShop.intent, shadowOf(shop).getResultCode(), shadowOf(shop).getResultIntent());
        // The font reaches the text sticker asynchronously; its language is "aclonica".
        assertTrue(until(() -> text.getFontEntity() != null && "aclonica".equals(text.getFontEntity().getLanguage())));
        // Different saved pixels prove the font changed the drawn text.
        assertFalse(plain.sameAs(save(editor)));
    }

    /** The first fitted picture as shown in the list. */
    private static Bitmap shown(RecyclerView list) throws Exception {
        // Waits for the first item to be bound with a drawable, since refitting replaces the
        // bitmaps asynchronously.
        assertTrue(until(() -> list.findViewHolderForAdapterPosition(0) != null
                && ((ImageView) list.findViewHolderForAdapterPosition(0).itemView).getDrawable() != null));
        return ((BitmapDrawable) ((ImageView) list.findViewHolderForAdapterPosition(0).itemView).getDrawable()).getBitmap();
    }

    /** The panel of the fit menu that is on top. */
    private static View panel(View menu) {
        FrameLayout panels = menu.findViewById(R.id.fit_one_level_layout);
        // In a FrameLayout the last child is drawn on top, so it is the panel that is open.
        return panels.getChildAt(panels.getChildCount() - 1);
    }

    @Test
    public void multiFitPanels() throws Exception {
        PhotoEditor.openMultiFit(home, 1, new MultiFitParams().setPhotos(photos).setSavePath(app.getFilesDir().getPath()));
        MultiFitActivity editor = Robolectric.buildActivity(MultiFitActivity.class, shadowOf(home).getNextStartedActivity()).setup().visible().get();
        RecyclerView list = editor.findViewById(R.id.multi_fit_list);
        View menu = editor.findViewById(R.id.menu_container_normal);
        // The editor loads the fitted pictures in the background; pixels are only read once it
        // stops loading.
        assertTrue(until(() -> !editor.isLoading()));
        Bitmap fit = shown(list);
        // The fitted picture is a square of side s, and every pixel check below is a fraction of
        // s.
        int s = fit.getWidth();
        // The 30x40 photo fills the height of its white square; the shadow lies next to its left edge.
        assertEquals(Color.WHITE, fit.getPixel(1, 1));
        assertEquals(Color.RED, fit.getPixel(s / 2, s / 2));
        // The 30x40 photo fills the height, so it is 3s/4 wide and starts at s/8; for s = 400 it
        // spans x 50 to 350, and x 48 lies in its shadow.
        assertNotEquals(Color.WHITE, fit.getPixel(s / 8 - 2, s / 2));

        // Fit menu: shadow opacity 0 takes the shadow away.
        editor.findViewById(R.id.btn_fit).performClick();
        click(menu, R.id.btn_shadow);
        slide(find(panel(menu), R.id.shadow_opacity_seek_bar), 0);
        // With opacity 0, the pixel just left of the photo is white like the background.
        assertEquals(Color.WHITE, shown(list).getPixel(s / 8 - 2, s / 2));

        // Black background.
        click(menu, R.id.btn_bg);
        click(menu, R.id.btn_black_color);
        assertEquals(Color.BLACK, shown(list).getPixel(1, 1));
        // Colour panel: a colour shows at once; closing the panel puts the black back.
        click(menu, R.id.btn_color);
        item(find(menu, R.id.rv_color), 3);
        // The colour panel's item 3 shows bg_colors[3] in the corner at once.
        assertEquals(app.getResources().getIntArray(R.array.bg_colors)[3], shown(list).getPixel(1, 1));
        click(menu, R.id.btn_close);
        assertEquals(Color.BLACK, shown(list).getPixel(1, 1));

        // Border at full width in the fourth colour.
        click(menu, R.id.btn_border);
        slide(find(panel(menu), R.id.seek_bar), 1);
        item(find(panel(menu), R.id.recycler_view), 3);
        int borderColor = app.getResources().getIntArray(R.array.border_colors)[3];
        // For s = 400, x = 30 lies between the square's edge and the photo's left edge at 50,
        // where the full-width border is drawn.
        assertEquals(borderColor, shown(list).getPixel(s * 3 / 40, s / 2));

        // Size 0: the photo shrinks to half, so the top middle shows the border, not the photo.
        click(menu, R.id.btn_size);
        slide(find(panel(menu), R.id.seek_bar), 0);
        // At size 0 the photo is s/2 tall and centred, so its top is at s/4; for s = 400, y 98 is
        // border and y 2 is still the black background.
        assertEquals(borderColor, shown(list).getPixel(s / 2, s / 4 - 2));
        assertEquals(Color.BLACK, shown(list).getPixel(s / 2, 2));

        // Gradient panel: the picked background stays after confirm.
        click(menu, R.id.btn_bg);
        click(menu, R.id.btn_gradient_color);
        item(find(menu, R.id.rv_gradient), 0);
        click(menu, R.id.btn_confirm);
        settle();
        // The corner matches the top-left pixel of the first preset picture.
        assertEquals(BitmapFactory.decodeResource(app.getResources(), EditorConfigs.presetIds[0]).getPixel(0, 0), shown(list).getPixel(1, 1));

        // Blur tab, second tile: each photo lies on a blurred copy of itself.
        click(menu, R.id.btn_bg);
        TabLayout tabs = find(panel(menu), R.id.tabs);
        // Tab 0 is the blur tab.
        tabs.getTabAt(0).select();
        item(find(panel(menu), R.id.blur_recycler), 1);
        int corner = shown(list).getPixel(1, 1);
        // A strongly red, weakly green corner: the red photo's blurred copy fills its background.
        assertTrue(Color.red(corner) > 128 && Color.green(corner) < 64);
        // First tile: a picture picked in the picker becomes everyone's background.
        item(find(panel(menu), R.id.blur_recycler), 0);
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        // The first tile starts a picker with request code 51; the picked photo is passed back
        // under "key_selected_photo".
        assertEquals(51, pick.requestCode);
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("key_selected_photo", photos.get(1)));
        // The green photo is now the background of the first picture as well, so its corner turns
        // green.
        assertTrue(until(() -> Color.green(shown(list).getPixel(1, 1)) > 128));
        // Image tab: its first entry opens the shop for backgrounds.
        tabs.getTabAt(2).select();
        item(find(panel(menu), R.id.photo_group_list_view), 0);
        ShadowActivity.IntentForResult shop = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(ShopActivity.class.getName(), shop.intent.getComponent().getClassName());
        // The image tab's first entry opens the shop with request code 34, as the collage
        // background panel does.
        assertEquals(34, shop.requestCode);
        editor.onBackPressed();
        settle();

        // Add menu: a photo tapped in the grid joins the fit.
        editor.findViewById(R.id.btn_add).performClick();
        item(find(menu, R.id.picture_recycler), 2);
        // The selection grows from two photos to three, and the list then refits to three items.
        assertEquals(3, editor.getSelectPhotos().size());
        assertTrue(until(() -> !editor.isLoading() && list.getAdapter().getItemCount() == 3));
        editor.onBackPressed();
        settle();

        // Filter menu: a filter picked in a set is applied to the photos again.
        editor.findViewById(R.id.btn_filter).performClick();
        item(find(menu, R.id.filter_set_recycler_view), 2);
        item(find(menu, R.id.filter_recycler_view), 1);
        // Right after a filter is picked the editor is loading again, as it reapplies the filter
        // to the photos.
        assertTrue(editor.isLoading());

        // Back closes the filter list, then the menu, then asks to exit; exit hands the photos back.
        for (int i = 0; i < 3; i++) {
            editor.onBackPressed();
            settle();
        }
        // The exit dialog is found by its fragment tag, "DialogExit".
        DialogFragment exit = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("DialogExit");
        exit.getView().findViewById(R.id.exit_confirm).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The result carries all three selected photos under "key_selected_photo".
        assertEquals(3, shadowOf(editor).getResultIntent().getParcelableArrayListExtra("key_selected_photo").size());
    }
}
