/*
 * Drives the app from its home screen into the collage and poster editors and into the resource
 * shop, one activity at a time. Robolectric only records the activities a screen starts, so each
 * step reads the intent the current screen started and builds the next activity from it. device
 * prepares the system services, home walks the start-up chain until MainActivity, pickBoth drives
 * the picker, and collageFromHome chains these into a running CollageActivity. downloadAndUse
 * takes a shop from a group's details through the download to the shop's result. A ResourceServer
 * shared by the class serves the downloads, and idle is how every wait lets background threads and
 * the main looper move on.
 */
package com.prisario.photoeditor.neweditor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Environment;
import android.os.Looper;
import android.util.Size;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.prisario.camerapro.activity.MainActivity;
import com.prisario.camerapro.activity.SplashActivity;
import com.prisario.photoeditor.AppStart;
import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.activity.MoreActivity;
import com.prisario.photoeditor.activity.MoreDetailsActivity;
import com.prisario.photoeditor.activity.PictureSelectActivity;
import com.prisario.photoeditor.activity.ShareActivity;
import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.activity.TemplateActivity;
import com.prisario.photoeditor.collage.Collage;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.entity.TemplatePhoto;
import com.prisario.photoeditor.fragment.pager.ShopBackgroundFragment;
import com.prisario.photoeditor.fragment.pager.ShopDecorateFragment;
import com.prisario.photoeditor.manager.params.CollageParams;
import com.prisario.photoeditor.model.download.ButtonProgressView;
import com.prisario.photoeditor.model.download.DownloadHelper;
import com.prisario.photoeditor.model.download.DownloadUrls;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.prisario.photoeditor.view.template.TemplateViewGroup;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.camera.CameraPreferences;
import helper.AppDefaults;
import media.MediaLoader;
import photo.selfie.beauty.candy.camera.R;
import resourceserver.ResourceServer;
import resourceserver.Served;

import static com.prisario.photoeditor.collage.Collage.tapItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The new editors' routes: the camera home's collage and template buttons through the picker into the
 * collage and poster editors, and the resource shop opened from the collage's background panel and sticker
 * menu downloading a group from the stand-in server. DownloadUrls fixes its urls when it loads, so this class asks for a sandbox of
 * its own (instrumentedPackages unlike any other test's).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"resourceserver", "com.prisario.photoeditor.neweditor.sandbox"})
public class NewEditorRoutesTest {

    // Started once before the first test and stopped after the last, so every test downloads from
    // the same server.
    private static ResourceServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Serves the files under src/test/resources/server; the groups downloaded in
        // downloadAndUse come from here.
        server = Served.start(new File("src/test/resources/server"));
    }

    @AfterClass
    public static void stopServer() {
        Served.stop(server);
    }

    /** A device with GL ES 2, a back camera, storage and two photos in MediaStore. */
    private static Application device() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Collage.device runs first so the camera and storage set-up below adds to the device the
        // collage tests already use.
        Collage.device(app);
        // Without the camera feature, the home screen would see a device that has no camera.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        // Registers 1000 blocks of each kind for the save path, so free-space checks on that path
        // report space rather than an empty disk.
        ShadowStatFs.registerStats(CameraPreferences.getInstance().getSavePath(), 1000, 1000, 1000);
        CameraManager manager = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // Returns early when a camera is already registered, so camera id "0" is never added
        // twice.
        if (manager.getCameraIdList().length > 0) return app;
        // A back-facing camera that offers 640x480 for both JPEG and PRIVATE output, so both
        // capture and preview find a supported size.
        CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics sc = Shadow.extract(c);
        sc.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        sc.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(0x21 /* JPEG */, new Size(640, 480)).addOutputSize(ImageFormat.PRIVATE, new Size(640, 480)).build());
        shadowOf(manager).addCamera("0", c);
        return app;
    }

    /** The host starts SplashActivity (home, not the camera), with two photos (tall, wide) on the device. */
    private static Activity home(List<String> photos) throws Exception {
        Application app = device();
        // The photos go in two different directories, so the collage's add menu later lists two
        // folders as well as all photos.
        photos.add(Collage.photo(Environment.DIRECTORY_DCIM, "tall.png", 30, 40, 0xFFFF0000, 130));
        photos.add(Collage.photo(Environment.DIRECTORY_PICTURES, "wide.png", 40, 30, 0xFF00FF00, 140));
        // With enterCamera off, the splash screen goes on to the home screen and not to the
        // camera.
        CameraPreferences.getInstance().setEnterCamera(false);
        Activity home = AppStart.land(app, new Intent().setClassName(app, SplashActivity.class.getName()));
        // At most 40 rounds: each one idles, then lands the next activity the splash started,
        // ignoring intents without a component; if the chain never leaves SplashActivity, the
        // assertion below fails.
        for (int i = 0; i < 40 && home instanceof SplashActivity; i++) {
            idle();
            Intent next = shadowOf(home).getNextStartedActivity();
            if (next != null && next.getComponent() != null) home = AppStart.land(app, next);
        }
        assertEquals(MainActivity.class, home.getClass());
        // Emptying the queue of started activities means the next getNextStartedActivity returns
        // only what the test's own clicks start.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // What the start itself opened is behind us.
        }
        return home;
    }

    /** The picker as started, both photos tapped, then "next". */
    private static PictureSelectActivity pickBoth(Intent toPicker) throws Exception {
        assertEquals(PictureSelectActivity.class.getName(), toPicker.getComponent().getClassName());
        // Synced before the picker is built, so its grid can list both photos.
        MediaLoader.getInstance().syncNow();
        PictureSelectActivity picker = Robolectric.buildActivity(PictureSelectActivity.class, toPicker).setup().visible().get();
        // The picker's grid is a private field, so it is read by reflection under that exact name.
        RecyclerView all = ReflectionHelpers.getField(picker, "mAllImageRecyclerView");
        // Waits up to 100 idles until the grid holds at least two items; tapping earlier would hit
        // items that do not exist yet.
        for (int i = 0; i < 100 && all.getAdapter().getItemCount() < 2; i++) idle();
        tapItem(all, 0);
        tapItem(all, 1);
        // After "next", the picker starts the editor or sets its result; callers read whichever of
        // these they expect.
        picker.findViewById(R.id.select_btn_next).performClick();
        return picker;
    }

    /** The home's collage button opens the picker; two photos picked. */
    private static CollageActivity collageFromHome(List<String> picked) throws Exception {
        List<String> photos = new ArrayList<>();
        Activity home = home(photos);
        home.findViewById(R.id.main_collage_btn).performClick();
        idle();
        // The click recorded the picker's intent on the home activity, and that intent is handed
        // straight to pickBoth.
        PictureSelectActivity picker = pickBoth(shadowOf(home).getNextStartedActivity());
        Intent toEditor = shadowOf(picker).getNextStartedActivity();
        assertEquals(CollageActivity.class.getName(), toEditor.getComponent().getClassName());
        // The picker finishes itself once it has handed the photos on.
        assertTrue(picker.isFinishing());
        // The collage editor receives its photos and save path as CollageParams under
        // CollageParams.KEY.
        CollageParams params = toEditor.getParcelableExtra(CollageParams.KEY);
        for (Photo p : params.getPhotos()) picked.add(p.getPath());
        // When the collage is opened from home, its save path is AppDefaults.savePath.
        assertEquals(AppDefaults.savePath, params.getSavePath());
        assertEquals(2, picked.size());
        // Together with the size check, this proves that both device photos were passed on, in any
        // order.
        assertTrue(picked.containsAll(photos));
        return Robolectric.buildActivity(CollageActivity.class, toEditor).setup().visible().get();
    }

    /** The home's template button opens the poster editor with no photos: it asks the picker for them and lays them in. */
    @Test
    public void homeTemplateButtonAsksForPhotosAndFillsThePoster() throws Exception {
        List<String> photos = new ArrayList<>();
        Activity home = home(photos);
        // Writes the template list and a downloaded template zip, so the poster editor has a
        // template to lay the photos into.
        NewEditorTest.template();
        home.findViewById(R.id.main_template_btn).performClick();
        idle();
        Intent toTemplate = shadowOf(home).getNextStartedActivity();
        assertEquals(TemplateActivity.class.getName(), toTemplate.getComponent().getClassName());
        TemplateActivity template = Robolectric.buildActivity(TemplateActivity.class, toTemplate).setup().visible().get();
        // With no photos given, the poster editor stays open and asks the picker for them.
        assertFalse(template.isFinishing());
        // The picker is started for a result, so it is read with its request code instead of as a
        // plain start.
        ShadowActivity.IntentForResult toPicker = shadowOf(template).getNextStartedActivityForResult();
        PictureSelectActivity picker = pickBoth(toPicker.intent);
        assertTrue(picker.isFinishing());
        // Robolectric does not deliver results between activities, so the picker's result code and
        // intent are handed back to the poster editor by hand.
        shadowOf(template).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        TemplateViewGroup poster = template.findViewById(R.id.template_view_group);
        // Polls up to 100 idles until the template has loaded and both photos are placed.
        for (int i = 0; i < 100 && (poster.getTemplate() == null || poster.getPhotos().size() < 2); i++) idle();
        assertFalse(template.isFinishing());
        List<String> placed = new ArrayList<>();
        for (TemplatePhoto photo : poster.getPhotos()) placed.add(photo.getPhoto().getPath());
        assertEquals(2, placed.size());
        assertTrue(placed.containsAll(photos));
    }

    /** The editor's add menu lists what the facade reads from the gallery without the NEW app's set-up. */
    @Test
    public void homeCollageButtonPicksPhotosIntoTheCollageEditor() throws Exception {
        CollageActivity collage = collageFromHome(new ArrayList<String>());
        idle();
        assertFalse(collage.isFinishing());
        // Opens the add menu, whose album and photo lists fill in asynchronously.
        collage.findViewById(R.id.add_button).performClick();
        RecyclerView albums = collage.findViewById(R.id.rv_album);
        RecyclerView photos = collage.findViewById(R.id.rv_photo);
        // Waits for three albums: all photos, then one entry for each of the two directories that
        // home used.
        for (int i = 0; i < 100 && albums.getAdapter().getItemCount() < 3; i++) idle();
        // All photos, then the two folders; the photo grid shows both photos and its add cell.
        assertEquals(3, albums.getAdapter().getItemCount());
        assertEquals(3, photos.getAdapter().getItemCount());
        // Tapping album 1 selects a single folder, so the grid shrinks from 3 entries to 2.
        tapItem(albums, 1);
        for (int i = 0; i < 100 && photos.getAdapter().getItemCount() != 2; i++) idle();
        assertEquals(2, photos.getAdapter().getItemCount());
    }

    /** Background panel, shop entry, background page, a group's details, download, and the group back to the collage. */
    @Test
    public void shopFromBackgroundPanelDownloadsAGroup() throws Exception {
        CollageActivity collage = collageFromHome(new ArrayList<String>());
        idle();
        // The background panel's group list is read once an idle has let it lay out.
        collage.findViewById(R.id.background_button).performClick();
        idle();
        RecyclerView groups = collage.findViewById(R.id.bg_group_list);
        // The first entry of the group list opens the shop for a result instead of applying a
        // background.
        tapItem(groups, 0);
        ShadowActivity.IntentForResult toShop = shadowOf(collage).getNextStartedActivityForResult();
        assertEquals(ShopActivity.class.getName(), toShop.intent.getComponent().getClassName());
        // Request code 34 is the same one the multi-fit background panel uses to open the shop.
        assertEquals(34, toShop.requestCode);

        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, toShop.intent).setup().visible().get();
        ViewPager pages = shop.findViewById(R.id.view_pager);
        // The shop opens on page index 1.
        assertEquals(1, pages.getCurrentItem());
        // The layouts page lists the collage layouts under 18 group titles (one per photo count).
        pages.setCurrentItem(3, false);
        idle();
        RecyclerView layouts = shop.findViewById(R.id.layout_list);
        // More than 18 items: the 18 group titles plus at least one layout.
        assertTrue(layouts.getAdapter().getItemCount() > 18);
        // Goes back to page 1 so that the background fragment has a view when downloadAndUse looks
        // for its list.
        pages.setCurrentItem(1, false);
        Intent used = downloadAndUse(shop, ShopBackgroundFragment.class, "/Background/Plain", "bg/bg1.png", "bg/bg2.png");
        // The shop's result names the used group under MoreActivity.USE_GROUP.
        assertEquals("Plain", used.getStringExtra(MoreActivity.USE_GROUP));
    }

    /** Sticker menu, its shop entry, the sticker page, a group downloaded and used: the menu's selected page, whose sticker is in the saved picture. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shopFromStickerMenuDownloadsAGroupIntoTheMenu() throws Exception {
        CollageActivity collage = collageFromHome(new ArrayList<String>());
        idle();
        collage.findViewById(R.id.sticker_button).performClick();
        idle();
        // This sticker menu control opens the shop for a result, with request code 33.
        collage.findViewById(R.id.sticker_menu_refresh0).performClick();
        ShadowActivity.IntentForResult toShop = shadowOf(collage).getNextStartedActivityForResult();
        assertEquals(33, toShop.requestCode);
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, toShop.intent).setup().visible().get();
        Intent used = downloadAndUse(shop, ShopDecorateFragment.class, "/Sticker/Shapes", "sticker/s1.png", "sticker/s2.png");
        // The shop's result code and the intent returned by downloadAndUse are handed to the
        // collage by hand.
        shadowOf(collage).receiveResult(toShop.intent, shadowOf(shop).getResultCode(), used);
        // A fixed ten idles, since no single condition marks the moment the menu has taken in the
        // new group.
        for (int i = 0; i < 10; i++) idle();
        ViewPager2 menu = collage.findViewById(R.id.sticker_menu_view_pager);
        // The sticker menu has moved to page 2, the page that shows the downloaded group.
        assertEquals(2, menu.getCurrentItem());

        // ViewPager2's first child is its internal RecyclerView; the holder at position 2 gives
        // the downloaded page and its sticker grid.
        RecyclerView page = ((RecyclerView) menu.getChildAt(0)).findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.rv_download_sticker);
        tapItem(page, 0);
        StickerView stickers = collage.findViewById(R.id.sticker_view);
        // The sticker is added asynchronously, so this polls until the sticker view holds one.
        for (int i = 0; i < 100 && stickers.getStickerCount() == 0; i++) idle();
        // Empties the queue of started activities, so the next one recorded after saving is the
        // share screen.
        while (shadowOf(collage).getNextStartedActivity() != null) {
            // The shop's own starts are behind us.
        }
        collage.findViewById(R.id.save_button).performClick();
        // peek leaves the intent in the queue, so the next line can still take it.
        for (int i = 0; i < 100 && shadowOf(collage).peekNextStartedActivity() == null; i++) idle();
        Bitmap saved = BitmapFactory.decodeFile(shadowOf(collage).getNextStartedActivity().getStringExtra(ShareActivity.KEY_PATH));
        // The sticker (a pink or a light green disc of the group) lies over the middle of the picture.
        int middle = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
        // The pixel's hex value is the assertion message, so a failure shows which colour was
        // found.
        assertTrue(Integer.toHexString(middle), middle == 0xFFE57373 || middle == 0xFF81C784);
    }

    /** Taps the first group on the shop's page of that kind, downloads it in its details and uses it: the shop's result. */
    public static Intent downloadAndUse(ShopActivity shop, Class<? extends Fragment> kind, String folder, String... urls) throws Exception {
        // Polls up to 100 rounds until a fragment of the given kind has a view whose list has
        // items; when several match, the last one in the fragment list wins.
        RecyclerView list = null;
        for (int i = 0; i < 100 && (list == null || list.getAdapter().getItemCount() == 0); i++) {
            idle();
            for (Fragment page : shop.getSupportFragmentManager().getFragments()) {
                if (kind.isInstance(page) && page.getView() != null) list = page.getView().findViewById(R.id.recycler_view);
            }
        }
        // Tapping the first group starts its details screen for a result.
        tapItem(list, 0);
        ShadowActivity.IntentForResult toDetails = shadowOf(shop).getNextStartedActivityForResult();
        assertEquals(MoreDetailsActivity.class.getName(), toDetails.intent.getComponent().getClassName());

        MoreDetailsActivity details = Robolectric.buildActivity(MoreDetailsActivity.class, toDetails.intent).setup().visible().get();
        ButtonProgressView button = details.findViewById(R.id.btn_download);
        button.performClick();
        // Clicks download, then waits up to 100 idles for the button to report state 2; only then
        // are the files expected on disk.
        for (int i = 0; i < 100 && button.getState() != 2; i++) idle();
        for (String url : urls) {
            // Each file is stored under downloadDir plus folder, named by the decimal
            // String.hashCode of resourceBaseUrl followed by the relative url, for example
            // resourceBaseUrl + "bg/bg1.png".
            assertTrue(url, new File(DownloadHelper.downloadDir + folder, String.valueOf((DownloadUrls.resourceBaseUrl + url).hashCode())).isFile());
        }
        // A second click on the button in state 2 uses the group, and the details screen then sets
        // its result.
        button.performClick();
        // The details screen's result intent reaches the shop as RESULT_OK, whatever code the
        // details screen set.
        shadowOf(shop).receiveResult(toDetails.intent, Activity.RESULT_OK, shadowOf(details).getResultIntent());
        // The shop finishes on that result, and its own result intent is what callers use.
        assertTrue(shop.isFinishing());
        return shadowOf(shop).getResultIntent();
    }

    private static void idle() throws InterruptedException {
        // The 50 ms real sleep gives background threads time to work, and the 500 ms of looper
        // time then runs the main thread's posted and delayed tasks.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
