/*
 * Saves a bitmap as a PNG file in the configured storage directory, registers it with the
 * MediaStore, then waits for a media scan before reporting the scanned URI and file path to a
 * callback on the main thread. File names come from a process-wide timestamp counter so that
 * separate tasks do not collide. The background thread blocks on a latch until the scanner's
 * listener runs, so the result is filled in before onPostExecute reads it.
 */
package com.prisario.photoeditor.utils.tasks;

import android.app.Application;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.prisario.photoeditor.utils.BitmapSaver;
import com.prisario.photoeditor.utils.CameraPrefs;
import com.prisario.photoeditor.utils.FileUtils2;
import com.prisario.photoeditor.utils.MediaScanner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

public class SaveBitmapTask extends AsyncTask<Void, Void, SaveBitmapTask.SaveResult> {

    private final String fileName;
    /**
     * Public and read only in doInBackground, so it can be changed after construction as long as
     * that happens before the task runs.
     */
    public String saveDir;
    private final SaveCallback callback;
    private final Application appContext;
    private Bitmap bitmap;
    /**
     * Shared by all instances and guarded by the class lock that nextStamp holds.
     */
    private static long lastStamp;

    private static synchronized long nextStamp() {
        // Uses the clock time unless it would not exceed the last stamp: last 1000 and clock 1000
        // gives 1001, so stamps strictly increase even within one millisecond or if the clock
        // steps back.
        lastStamp = Math.max(lastStamp + 1, System.currentTimeMillis());
        return lastStamp;
    }

    public SaveBitmapTask(Application context, Bitmap bitmap, SaveCallback callback) {
        this.appContext = context;
        this.bitmap = bitmap;
        // The name has millisecond resolution and each task takes a distinct timestamp, so tasks
        // created in the same second get different file names.
        SimpleDateFormat sdf = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss_SSS", Locale.getDefault());
        this.fileName = sdf.format(nextStamp())+".png";
        this.callback = callback;
        saveDir = CameraPrefs.getInstance().getStoragePath();
    }

    @Override
    protected SaveResult doInBackground(Void... voids) {
        final SaveResult result = new SaveResult();
        // A null or recycled bitmap skips all work, and the callback then receives null for both
        // the URI and the path.
        if (bitmap != null && !bitmap.isRecycled()) {
            final File file = new File(saveDir, fileName);
            BitmapSaver.saveBitmap(bitmap, file ,Bitmap.CompressFormat.PNG, false);
            final CountDownLatch latch = new CountDownLatch(1);
            try {
                ContentValues values = FileUtils2.buildMediaValues(file.getAbsolutePath(), fileName, file.length(),
                        bitmap.getWidth(), bitmap.getHeight());
                // A failed insert is only logged; the scan in the finally block still runs.
                appContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The listener fills the result and releases the latch; saved is true only when
                // the scanner returned a URI.
                new MediaScanner(appContext, file, "image/png", new MediaScanner.ScanListener() {
                    @Override
                    public void onScanned(String path, Uri uri) {
                        result.saved = uri!=null;
                        result.savedUri = uri;
                        result.savedPath = file.getAbsolutePath();
                        latch.countDown();
                    }
                });
            }
            try {
                // Blocks the worker thread until onScanned has run, so the result fields are set
                // before returning.
                latch.await();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(SaveResult result) {
        // Runs on the main thread; callback must be non-null.
        callback.onSaved(result.savedUri, result.savedPath);
    }

    public interface SaveCallback{
        void onSaved(Uri uri, String path);
    }

    static class SaveResult {
        boolean saved;
        Uri savedUri;
        String savedPath;
    }
}
