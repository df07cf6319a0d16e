/*
 * Robolectric tests of the camera screen's watermark panel, run against a local resource server
 * that serves a two-group catalogue from a temp folder. Each test builds a zip pack with pack().
 * The pack is either unpacked straight into the app's watermark folder or placed on the server to
 * be downloaded. openPanel then waits for the catalogue and the list's progress views before a
 * test clicks an item. The helpers start, idle, capture and saved come from CameraProJobsTest.
 * Assertions read the watermark layer's children, the list item's foreground as its selection
 * border, and pixels of the saved JPEG.
 */
package com.prisario.camerapro;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.prisario.camera.watermark.WaterMarkLayout;
import com.prisario.camera.watermark.WatermarkManager;
import com.prisario.camera.watermark.WatermarkProgressView;
import com.prisario.camera.watermark.ZipUtils;
import com.prisario.camerapro.activity.CameraActivity;
import com.prisario.camerapro.activity.EditLocationActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.camera.CameraPreferences;
import photo.selfie.beauty.candy.camera.R;
import resourceserver.ResourceServer;
import resourceserver.Served;

import static com.prisario.camerapro.CameraProJobsTest.capture;
import static com.prisario.camerapro.CameraProJobsTest.idle;
import static com.prisario.camerapro.CameraProJobsTest.saved;
import static com.prisario.camerapro.CameraProJobsTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A watermark and the location stamp on the saved picture, and a watermark pack downloaded into the panel. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraProWatermarkTest {
    /**
     * Shared by every test in the class; started once in startServer and stopped in stopServer.
     */
    private static ResourceServer server;
    /**
     * The served watermark folder; tests write pack zips here named after the catalogue item, as
     * travel_8.zip for the item named travel_8.
     */
    private static File packs;

    /** The watermark server: a catalogue of two groups (the packs are made by the tests). */
    @BeforeClass
    public static void startServer() throws Exception {
        File root = Files.createTempDirectory("watermarks").toFile();
        packs = new File(root, "content.example/watermark");
        packs.mkdirs();
        // Item 7 has location true and item 8 does not. The Food group is empty but still gives a
        // second tab, which openPanel checks by count and by its title.
        Files.write(new File(packs, "config.json").toPath(), ("{\"groups\":[{\"name\":\"Travel\",\"items\":[{\"id\":7,\"name\":\"travel_7\",\"location\":true},{\"id\":8,\"name\":\"travel_8\"}]},"
                + "{\"name\":\"Food\",\"items\":[]}]}").getBytes("UTF-8"));
        // The whole temp root is served, so files later written into packs are visible to requests
        // without a restart.
        server = Served.start(root);
    }

    @AfterClass
    public static void stopServer() {
        Served.stop(server);
    }

    /** A pack: folder "mark" + id with a red square over the top left half of the picture and the place name. */
    private static byte[] pack(int id) throws Exception {
        // An 8x8 opaque red PNG. Its item has width 0.5, so once the layer is stretched over a
        // picture it covers the top-left area, which the first test samples.
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // try-with-resources closes the zip before toByteArray below, so the central directory is
        // written into out.
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            // An explicit directory entry mark<id>/ comes before its files; the tests poll for
            // mark<id>/config.json to know unpacking has finished.
            zip.putNextEntry(new ZipEntry("mark" + id + "/"));
            zip.putNextEntry(new ZipEntry("mark" + id + "/config.json"));
            // Two items: the red image at the origin and a location text at the centre; the tests
            // expect the layer to hold two children, the second being the place TextView.
            zip.write(("{\"items\":[{\"type\":\"image\",\"src\":\"red.png\",\"x\":0,\"y\":0,\"width\":0.5},"
                    + "{\"locationType\":\"0\",\"x\":0.5,\"y\":0.5}]}").getBytes("UTF-8"));
            zip.putNextEntry(new ZipEntry("mark" + id + "/red.png"));
            zip.write(png.toByteArray());
        }
        return out.toByteArray();
    }

    /**
     * Depth-first walk that adds every view with the given id to found, the root included. Each
     * list item has its own progress view with the same id, and findViewById would return only one
     * of them.
     */
    private static void find(View view, int id, List<View> found) {
        if (view.getId() == id) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), id, found);
        }
    }

    /** Opens the watermark panel from the top bar and waits for the catalogue's tabs; returns the items of the first page. */
    private static List<View> openPanel(CameraActivity camera) throws Exception {
        // Up to 60 idle(50) rounds for the catalogue file before tapping. On timeout the loop ends
        // silently and the tab assertions below fail instead.
        for (int i = 0; i < 60 && !new File(WatermarkManager.getConfigPath()).exists(); i++) idle(50);
        camera.findViewById(R.id.top_bar_watermarks).performClick();
        List<View> items = new ArrayList<>();
        // Searches from the decor view so views anywhere in the window are found. Items come back
        // in tree order, so the tests take index 0 for item 7 and index 1 for item 8.
        for (int i = 0; i < 60 && items.isEmpty(); i++) {
            idle(50);
            find(camera.getWindow().getDecorView(), R.id.watermark_progress, items);
        }
        TabLayout tabs = camera.findViewById(R.id.watermark_tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals(camera.getString(R.string.watermark_food), tabs.getTabAt(1).getText().toString());
        return items;
    }

    @Test
    public void watermarkAndLocationStampAreDrawnOnTheSavedPicture() throws Exception {
        // No review step and no date stamp, so the capture is saved directly and only the location
        // stamp and pack overlay mark the picture.
        CameraPreferences.getInstance().setReviewPicture(false);
        CameraPreferences.getInstance().setWriteDateWatermark(false);
        CameraPreferences.getInstance().setWriteLocationWatermark(true);
        // The place found on an earlier run: the camera screen restores it.
        CameraPreferences.getInstance().setLocationAddress("48.85,2.35,Paris Rive Gauche");
        // An empty edited location leaves the restored address's place name as the one shown until
        // the editor sets one.
        CameraPreferences.getInstance().setEditLocation("");
        Application app = CameraProJobsTest.device();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Both location permissions granted and GPS enabled, so the screen does not stop at a
        // permission or provider check.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        CameraActivity camera = (CameraActivity) start(true);
        // Pack 7 was downloaded and unpacked earlier.
        byte[] zip = pack(7);
        // The zip goes into the app's watermark folder and is unzipped there with a no-op progress
        // callback, so item 7 is already unpacked when clicked.
        Files.write(new File(WatermarkManager.getWatermarkDir(), "travel_7.zip").toPath(), zip);
        ZipUtils.unzipAsync(WatermarkManager.getWatermarkDir() + "/travel_7.zip", WatermarkManager.getWatermarkDir(), (p, i) -> { }, 0);
        // The unzip is asynchronous, so this waits up to 40 rounds for the unpacked config before
        // opening the panel.
        for (int i = 0; i < 40 && !new File(WatermarkManager.getWatermarkDir(), "mark7/config.json").exists(); i++) idle(50);
        ((View) openPanel(camera).get(0).getParent()).performClick();
        idle(50);
        WaterMarkLayout layer = camera.findViewById(R.id.water_mark_layout);
        assertEquals(2, layer.getChildCount());
        // The pack's location item, showing the part of the stored "48.85,2.35,Paris Rive Gauche"
        // after its last comma.
        TextView place = (TextView) layer.getChildAt(1);
        assertEquals("Paris Rive Gauche", place.getText().toString());

        // The watermark shows a place: its bar opens the place editor, and the edited name replaces the found one.
        camera.findViewById(R.id.edit_location).performClick();
        // Robolectric records the started intent without launching it, so the editor is built from
        // that intent.
        Intent edit = shadowOf(camera).getNextStartedActivity();
        assertEquals(EditLocationActivity.class.getName(), edit.getComponent().getClassName());
        EditLocationActivity editor = Robolectric.buildActivity(EditLocationActivity.class, edit).setup().get();
        ((TextView) editor.findViewById(R.id.edit_location_text)).setText(" Louvre ");
        editor.findViewById(R.id.edit_location_save).performClick();
        assertTrue(editor.isFinishing());
        assertEquals("Louvre", place.getText().toString());
        assertEquals("Louvre", ((TextView) camera.findViewById(R.id.current_location_text_view)).getText().toString());

        // A 320x240 all-black shot, so any red or bright pixel in the saved file comes from the
        // overlays.
        Bitmap black = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        black.eraseColor(Color.BLACK);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        black.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        capture(jpeg.toByteArray());
        File[] files = saved();
        assertEquals(1, files.length);
        // The watermark layer is stretched over the picture, the found address is stamped white at the bottom right.
        Bitmap picture = BitmapFactory.decodeFile(files[0].getPath());
        // One tenth of the width and one twentieth of the height, which is (32, 12) for a 320x240
        // picture, inside the red square.
        int red = picture.getPixel(picture.getWidth() / 10, picture.getHeight() / 20);
        assertTrue(Color.red(red) > 200 && Color.blue(red) < 60);
        // Counts pixels with blue above 150 in the right half of the bottom quarter. On black only
        // the white stamp gives such pixels, and more than 20 are required.
        int bright = 0;
        for (int x = picture.getWidth() / 2; x < picture.getWidth(); x++) {
            for (int y = picture.getHeight() * 3 / 4; y < picture.getHeight(); y++) {
                if (Color.blue(picture.getPixel(x, y)) > 150) bright++;
            }
        }
        assertTrue("stamp pixels " + bright, bright > 20);
    }

    @Test
    public void packDownloadsIntoTheList() throws Exception {
        // Only pack 8 is put on the server before this test's click, so the item has to be
        // fetched.
        Files.write(new File(packs, "travel_8.zip").toPath(), pack(8));
        CameraActivity camera = (CameraActivity) start(true);
        FrameLayout item = (FrameLayout) openPanel(camera).get(1).getParent();
        WatermarkProgressView progress = item.findViewById(R.id.watermark_progress);
        // The state is 0 before any tap; after unpacking the test expects 3.
        assertEquals(0, progress.getState());
        item.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Waits for the unpacked config, then idles once more so the item and dialog updates run
        // before the assertions.
        for (int i = 0; i < 60 && !new File(WatermarkManager.getWatermarkDir(), "mark8/config.json").exists(); i++) idle(50);
        idle(50);
        assertTrue(new File(WatermarkManager.getWatermarkDir(), "travel_8.zip").exists());
        assertEquals(3, progress.getState());
        assertEquals(camera.getString(R.string.watermark_dialog_downloaded), ((TextView) dialog.findViewById(R.id.download_text_view)).getText().toString());
        // Unpacked, it is chosen: bordered in the list and laid out over the preview.
        assertNotNull(item.getForeground());
        WaterMarkLayout layer = camera.findViewById(R.id.water_mark_layout);
        assertEquals(2, layer.getChildCount());
        // "None" takes it off again.
        camera.findViewById(R.id.watermark_none).performClick();
        idle(10);
        assertEquals(0, layer.getChildCount());
        assertNull(item.getForeground());
    }

    @Test
    public void packThatIsNoZipIsNotChosen() throws Exception {
        // travel_7.zip on the server is plain text, so the file arrives but cannot be unzipped.
        Files.write(new File(packs, "travel_7.zip").toPath(), "not a zip".getBytes("UTF-8"));
        CameraActivity camera = (CameraActivity) start(true);
        FrameLayout item = (FrameLayout) openPanel(camera).get(0).getParent();
        item.performClick();
        // Waits for the file to arrive, then idles 500 so the failed unzip has time to take effect
        // before the foreground is checked.
        for (int i = 0; i < 60 && !new File(WatermarkManager.getWatermarkDir(), "travel_7.zip").exists(); i++) idle(50);
        idle(500);
        // It downloaded but cannot be unpacked: it is not bordered as the chosen one.
        assertNull(item.getForeground());
    }
}
