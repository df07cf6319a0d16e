/*
 * Static helpers for the app's folder paths. One caches the shared-storage root in a public field.
 * One builds, and creates, a sub-folder under the app folder on that storage. One picks the
 * editor's cache folder. getAppStoragePath reads Environment itself rather than the cached field.
 */
package com.prisario.photoeditor.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Folders of the app outside the picture folder: its own folder on the shared storage (crops,
 * cutouts, downloaded resources) and the editor's cache.
 */
public class StoragePaths {

    private static final String APP_FOLDER = "SelfieCamera";

    /** Root of the shared storage, set by {@link #updateStorageDir}; empty before. */
    public static String externalStorageRoot = "";

    public static void updateStorageDir(Context context) {
        externalStorageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** The path of a sub-folder of the app's folder on the shared storage, created if missing. */
    public static String getAppStoragePath(String subFolder) {
        File dir = new File(new File(Environment.getExternalStorageDirectory(), APP_FOLDER), subFolder);
        // The path is returned whether or not the folders could be made, and folders that already
        // exist are left as they are.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** Temporary files of the photo editor. */
    public static File getEditorCacheDir(Context context) {
        File cacheDir = context.getExternalCacheDir();
        // getExternalCacheDir gives null when shared storage is not available, and the internal
        // cache is used then. The "editor" folder itself is not created here.
        return new File(cacheDir != null ? cacheDir : context.getCacheDir(), "editor");
    }
}
