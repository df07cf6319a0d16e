/*
 * Drives the puzzle flow end to end under Robolectric. photo() creates MediaStore rows backed by
 * real image files, and device() sets up the GPU version, permissions and storage that the
 * activities check. await() runs the main looper between real sleeps so that background work can
 * post back. The first test goes from picker to editor to share screen, capturing each started
 * Intent and building the next activity from it. The second test skips the picker and hands
 * PuzzleActivity an image list built by hand.
 */
package com.prisario.photoeditor.puzzle;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.puzzle.editor.PuzzleActivity;
import com.prisario.photoeditor.puzzle.select.PuzzleSelectActivity;
import com.prisario.photoeditor.puzzle.select.SelectImage;
import com.prisario.photoeditor.puzzle.share.PuzzleShareActivity;
import com.prisario.photoeditor.utils.ResourcePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import photo.selfie.beauty.candy.camera.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pick photos from MediaStore, lay them out in a template, save the puzzle and open its share screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PuzzleTest {

    /**
     * Inserting the row first lets the resolver choose the file path. The DATA column read back is
     * where the bitmap is then written, so the picker's query and the file on disk agree. The file
     * is returned so a caller can overwrite it with other content.
     */
    private static File photo(Application app, String name, int color) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/Camera");
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        Uri row = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        File file;
        try (Cursor c = app.getContentResolver().query(row, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            c.moveToFirst();
            file = new File(c.getString(0));
        }
        // The resolver only records a path, so the DCIM/Camera folder is created here; without it
        // the FileOutputStream below would fail.
        file.getParentFile().mkdirs();
        // A small solid fill is enough for the picker to decode. The color only tells the two
        // photos apart.
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** A device with OpenGL ES 2, storage mounted with room, and the storage permissions given. */
    private static Application device() {
        Application app = RuntimeEnvironment.getApplication();
        ConfigurationInfo gles = new ConfigurationInfo();
        // reqGlEsVersion keeps the major version in its high 16 bits, so 0x20000 reads as 2.0.
        gles.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles);
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A StatFs on the root path now reports 100000 blocks in total, free and available, rather
        // than nothing registered.
        ShadowStatFs.registerStats(ResourcePaths.ROOT_PATH, 100000, 100000, 100000);
        return app;
    }

    /**
     * Polls up to 400 rounds, about 4 s of sleeping in all, then throws. Each round first runs
     * every pending main-looper task and then checks the condition, so a condition met by queued
     * work is seen without sleeping. The 10 ms sleep gives worker threads time to finish and post
     * their results.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    @Test
    public void pickTwoPhotosSaveThePuzzleAndShareIt() throws Exception {
        Application app = device();
        File red = photo(app, "red.jpg", 0xffff0000);
        File blue = photo(app, "blue.jpg", 0xff0000ff);

        // The picker lists the MediaStore photos; tapping two fills the strip and the start button opens the editor.
        final PuzzleSelectActivity select = Robolectric.buildActivity(PuzzleSelectActivity.class, new Intent(app, PuzzleSelectActivity.class)).setup().visible().get();
        final RecyclerView grid = select.findViewById(R.id.puzzle_body_recycler);
        // Clicks go to laid-out rows, so this waits for the attached child count to reach 2 as
        // well as the adapter count.
        await(() -> grid.getAdapter().getItemCount() == 2 && grid.getChildCount() == 2);
        grid.getChildAt(0).performClick();
        grid.getChildAt(1).performClick();
        // The label is compared with the same format string filled with 2, so a tap that did not
        // register fails here.
        assertEquals(select.getString(R.string.puzzle_select_tip, 2), ((TextView) select.findViewById(R.id.puzzle_select_count)).getText().toString());
        select.findViewById(R.id.puzzle_select_view).performClick();
        Intent editorIntent = shadowOf(select).getNextStartedActivity();
        assertEquals(PuzzleActivity.class.getName(), editorIntent.getComponent().getClassName());
        List<SelectImage> images = editorIntent.getParcelableArrayListExtra(PuzzleActivity.KEY_IMGAGES);
        assertEquals(2, images.size());

        // The editor opens in template mode; save writes a JPEG into the app's Puzzle folder and MediaStore, then shares it.
        final PuzzleActivity editor = Robolectric.buildActivity(PuzzleActivity.class, editorIntent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewById(R.id.puzzle_save).performClick();
        // peek leaves the intent queued, so the getNextStartedActivity call below still receives
        // it.
        await(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent shareIntent = shadowOf(editor).getNextStartedActivity();
        assertEquals(PuzzleShareActivity.class.getName(), shareIntent.getComponent().getClassName());
        File saved = new File(shareIntent.getStringExtra("path"));
        assertTrue(saved.getName().endsWith(".jpg") && saved.length() > 0);
        assertEquals("Puzzle", saved.getParentFile().getName());
        List<ShadowContentResolver.InsertStatement> rows = shadowOf(app.getContentResolver()).getInsertStatements();
        // The last insert the resolver recorded must be the saved puzzle, coming after the two
        // photo rows made above. Its DATA value has to equal the path handed to the share screen.
        assertEquals(saved.getAbsolutePath(), rows.get(rows.size() - 1).getContentValues().getAsString(MediaStore.Images.Media.DATA));
        PuzzleShareActivity share = Robolectric.buildActivity(PuzzleShareActivity.class, shareIntent).setup().get();
        assertTrue(share.findViewById(R.id.puzzle_share_image).isShown());
    }

    @Test
    public void verticalFlipPressedTwiceTurnsThePhotoBack() throws Exception {
        Application app = device();
        // A photo red in its top half and blue in its bottom half.
        File photo = photo(app, "halves.jpg", 0xff0000ff);
        // Rows 0 to 19 are painted red and rows 20 to 39 stay blue, because drawRect stops before
        // its bottom edge at 20.
        Bitmap halves = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        halves.eraseColor(0xff0000ff);
        Paint red = new Paint();
        red.setColor(0xffff0000);
        new Canvas(halves).drawRect(0, 0, 40, 20, red);
        // The JPEG written by photo() is overwritten with lossless PNG data, keeping its
        // MediaStore row and name, so the top row stays pure red.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            halves.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<SelectImage> images = new ArrayList<>();
        images.add(new SelectImage(photo.getAbsolutePath()));
        Intent intent = new Intent(app, PuzzleActivity.class).putParcelableArrayListExtra(PuzzleActivity.KEY_IMGAGES, images);
        final PuzzleActivity editor = Robolectric.buildActivity(PuzzleActivity.class, intent).setup().visible().get();
        View first = editor.findViewById(R.id.puzzle_table_container);
        // Follows first children down from the table container until it reaches an ImageView, the
        // template's first cell.
        while (!(first instanceof ImageView)) {
            first = ((ViewGroup) first).getChildAt(0);
        }
        final ImageView cell = (ImageView) first;
        await(() -> cell.getDrawable() instanceof BitmapDrawable);
        cell.performClick();
        View flip = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.puzzle_flip_vertical);

        // Flipped once the top turns blue; flipped again it is red again.
        final Bitmap shown = ((BitmapDrawable) cell.getDrawable()).getBitmap();
        flip.performClick();
        await(() -> cell.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) cell.getDrawable()).getBitmap() != shown);
        Bitmap flipped = ((BitmapDrawable) cell.getDrawable()).getBitmap();
        // Pixel (width/2, 0) lies on the top row. After one vertical flip it carries the former
        // bottom half, which is blue. The threshold of 200 leaves room for resampling when the
        // bitmap is scaled into the cell.
        assertTrue(Color.blue(flipped.getPixel(flipped.getWidth() / 2, 0)) > 200);
        flip.performClick();
        await(() -> cell.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) cell.getDrawable()).getBitmap() != flipped);
        Bitmap back = ((BitmapDrawable) cell.getDrawable()).getBitmap();
        assertTrue(Color.red(back.getPixel(back.getWidth() / 2, 0)) > 200);
    }
}
