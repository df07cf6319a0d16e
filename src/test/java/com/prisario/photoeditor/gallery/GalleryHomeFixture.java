/*
 * Provides the shared setup and helpers for the gallery's Robolectric tests. It resets the
 * app-wide singletons, inserts photos into the emulated MediaStore with real JPEG files on disk,
 * walks from the launcher into the gallery, and reads started intents to build the next screen.
 * After any action that loads data, call settle, which repeatedly drains the gallery's executors
 * and the paused main looper. The view helpers search the window's tree depth-first for a
 * RecyclerView by adapter type, lay it out at 720×1280 and find rows by their shown text.
 */
package com.prisario.photoeditor.gallery;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.ActivityMonitor;
import com.prisario.photoeditor.AppStart;
import com.prisario.photoeditor.activity.MainActivity;
import com.prisario.photoeditor.activity.WelcomeActivity;
import com.prisario.photoeditor.gallery.activity.GalleryMainActivity;
import com.prisario.photoeditor.gallery.util.GallerySettings;
import com.prisario.photoeditor.gallery.util.OperationUtils;
import com.prisario.photoeditor.utils.BackgroundExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.gallery.db.MediaDbManager;
import common.app.gallery.base.popup.PopupItem;
import media.MediaLoader;
import photo.selfie.beauty.candy.camera.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the gallery tests share: photos in MediaStore and on disk, the way in from home, waiting for the workers. */
final class GalleryHomeFixture {

    private GalleryHomeFixture() {
    }

    /** The singletons keep the app of the first test: start each test with this one. */
    static Application freshApp() throws Exception {
        // Call this from each test's @Before, before any screen is built, so the objects reset
        // below are created again for this test's application.
        Application app = RuntimeEnvironment.getApplication();
        set(ActivityMonitor.getInstance(), ActivityMonitor.class, "mApplication", null);
        ActivityMonitor.getInstance().init(app);
        set(null, MediaDbManager.class, "sInstance", null);
        set(null, GallerySettings.class, "sInstance", null);
        return app;
    }

    /**
     * Writes a field by reflection, with target null for a static field. getDeclaredField finds
     * only fields declared on type itself, not inherited ones, and a renamed field fails with
     * NoSuchFieldException.
     */
    static void set(Object target, Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /**
     * Reads a field the same way as set, for the executors that settle has to drain.
     */
    private static Object get(Object target, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /** A tiny JPEG in folder (a MediaStore relative path) with its MediaStore row; returns the file. */
    static File photo(String folder, String name, long taken) throws Exception {
        // The row is inserted first so that MediaStore chooses the file's absolute path, and the
        // JPEG is then written where the DATA column points.
        Application app = RuntimeEnvironment.getApplication();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.DATE_TAKEN, taken);
        // WIDTH and HEIGHT match the 8×6 bitmap written below, so the row and the file agree on
        // size.
        values.put(MediaStore.MediaColumns.WIDTH, 8);
        values.put(MediaStore.MediaColumns.HEIGHT, 6);
        Uri row = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        File file;
        // If the query finds no row, moveToFirst returns false and getString fails, so a failed
        // insert surfaces here.
        try (Cursor c = app.getContentResolver().query(row, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            c.moveToFirst();
            file = new File(c.getString(0));
        }
        // Robolectric's MediaStore only records the path, so the folders have to be created before
        // the stream can open.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return file;
    }

    /** From the launcher to home, then home's gallery button, as the user goes. */
    static GalleryMainActivity openGallery(Application app) throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, WelcomeActivity.class.getName());
        // land is expected to end on MainActivity; any other screen fails the cast here.
        MainActivity home = (MainActivity) AppStart.land(app, launcher);
        home.findViewById(R.id.main_gallery_btn).performClick();
        // getNextStartedActivity removes the intent from the queue, so the gallery intent can be
        // read only once.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(GalleryMainActivity.class.getName(), intent.getComponent().getClassName());
        // visible() attaches the window, which lets the lists below be measured and find their
        // view holders.
        GalleryMainActivity gallery = Robolectric.buildActivity(GalleryMainActivity.class, intent).setup().visible().get();
        settle();
        return gallery;
    }

    /** Builds the screen the activity started last, and lets it load. */
    static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        // If nothing was started, intent is null and the assertion line throws, which also fails
        // the test.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        settle();
        return activity;
    }

    /** Lets the gallery's workers and the main thread run until all is quiet. */
    static void settle() throws Exception {
        // Four rounds, because work on one executor can post to the main looper, and that work can
        // submit more work to the executors. One pass could return while follow-up work is still
        // queued.
        for (int round = 0; round < 4; round++) {
            drain((ExecutorService) get(MediaLoader.getInstance(), MediaLoader.class, "mExecutor"));
            drain((ExecutorService) get(null, OperationUtils.class, "sExecutor"));
            ThreadPoolExecutor pool = (ThreadPoolExecutor) BackgroundExecutor.getExecutor();
            // Polls the shared pool every 10 ms while a task runs or waits in its queue, for at
            // most 200 × 10 ms = 2 s per round.
            for (int i = 0; i < 200 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) Thread.sleep(10);
            // idleFor advances the paused clock by 500 ms and runs every main-thread message due
            // within that time, including delayed posts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    /**
     * The empty task can only start after the tasks queued before it, so waiting on its future
     * waits out that backlog. If it has not finished within 10 s, get throws TimeoutException and
     * the test fails.
     */
    private static void drain(ExecutorService executor) throws Exception {
        executor.submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get(10, TimeUnit.SECONDS);
    }

    /** Taps the view with this id in the dialog shown last. */
    static void clickInDialog(int id) throws Exception {
        // ShadowDialog remembers only the most recent dialog, so call this right after the action
        // that shows it.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        settle();
    }

    /** Taps the row with this id (its title, or its column count) in the popup menu shown last. */
    static void choose(int id) throws Exception {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The rows sit in the first child of the popup's content view. Each row's tag is the
        // PopupItem it shows, and its id is compared with the one asked for.
        ViewGroup rows = (ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((PopupItem) rows.getChildAt(i).getTag()).getId() == id) {
                rows.getChildAt(i).performClick();
                settle();
                return;
            }
        }
        // The failure message lists the popup's visible texts, to show which rows were present.
        throw new AssertionError("no popup row " + id + " in " + texts(rows));
    }

    /** The texts shown under the view, in order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is INVISIBLE or GONE is skipped together with its whole subtree, so hidden
        // texts never match.
        if (view.getVisibility() != View.VISIBLE) return;
        // TextViews with empty text are left out; texts are collected depth-first in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** The list under root whose adapter is of this type. */
    static RecyclerView list(View root, Class<?> adapter) {
        // Checks root itself before its children and returns the first match in depth-first order,
        // or null. Passing RecyclerView.Adapter.class matches any list.
        if (root instanceof RecyclerView && adapter.isInstance(((RecyclerView) root).getAdapter())) return (RecyclerView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                RecyclerView found = list(((ViewGroup) root).getChildAt(i), adapter);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The first cell of the list that shows this text. */
    static View row(RecyclerView list, String text) {
        // Walks adapter positions rather than attached children. Each call to cell lays the list
        // out again, and the text has to be an exact, visible entry.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View cell = cell(list, i);
            if (texts(cell).contains(text)) return cell;
        }
        throw new AssertionError("no row shows " + text);
    }

    /** The cell of the list's adapter position, laid out. */
    static View cell(RecyclerView list, int position) {
        // An exact 720×1280 layout creates holders for the rows that fit. A position beyond that
        // area has no holder, and the next line then throws NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
